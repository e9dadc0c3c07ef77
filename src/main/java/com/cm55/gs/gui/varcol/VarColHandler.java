package com.cm55.gs.gui.varcol;

import java.util.List;

import com.cm55.util.Criteria;

/**
 * 表示列を選択できる一覧の、列設定の保持と並べ替えを行うもの。
 */
public interface VarColHandler {

  /** 保存されている列設定。nullではない。変更してよく、{@link #setArrays}で保存する */
  List<VarColArray> getArrays();

  /** 列設定を保存する */
  void setArrays(List<VarColArray> arrays);

  /** 選択中の列設定のID。無ければnull */
  Long getSelectedId();

  /** 選択中の列設定のIDを保存する */
  void setSelectedId(long id);

  /** 列設定が選択されていない時の列 */
  VarColumn<?, ?>[] getDefaultColumns();

  /** 選択できるすべての列 */
  VarColumn<?, ?>[] getColumnChoices(ColumnFormatter formatter);

  /** 一覧を列の順に並べ替える。中止されればfalse */
  boolean sort(Criteria criteria, VarColumn<?, ?>[] columns);
}
