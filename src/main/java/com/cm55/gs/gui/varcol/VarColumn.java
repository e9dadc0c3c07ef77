/*
 * Abstract column of a variable-column list. Subclasses supply the label and the per-row value,
 * while this class turns values into text through a ColumnFormatter, compares rows by value and
 * makes copies. The key and the descending flag are the only state it keeps.
 */
package com.cm55.gs.gui.varcol;

import java.io.Serializable;

/**
 * 表示列を選択できる一覧の一つの列。Aは行のオブジェクト、Bは列の値の型。
 * 列の種類はキーで区別され、降順かどうかを持つ。設定として直列化されるので、サブクラスは名前のあるクラスとすること。
 */
public abstract class VarColumn<A, B> implements Serializable, Cloneable {
  private static final long serialVersionUID = 1L;

  private final String key;

  private boolean descending;

  protected VarColumn(String key) {
    this.key = key;
  }

  /** 列の種類のキー */
  public String getKey() {
    return key;
  }

  /** 並べ替えを降順で行うか */
  public boolean isDescending() {
    return descending;
  }

  public void setDescending(boolean descending) {
    this.descending = descending;
  }

  /** 列の見出し */
  public abstract String getLabel(ColumnFormatter formatter);

  /** 行のこの列の値 */
  public abstract B getValue(A row, ColumnFormatter formatter);

  /** 行のこの列の表示文字列 */
  public String getText(A row, ColumnFormatter formatter) {
    return formatter.format(getValue(row, formatter));
  }

  /** この列の値での比較。nullは先頭、降順なら逆順 */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public int compare(A a, A b, ColumnFormatter formatter) {
    Object va = getValue(a, formatter), vb = getValue(b, formatter);
    int r;
    // Both null gives 0, only va null gives -1, and only vb null gives 1. The descending negation
    // below then moves nulls to the end.
    if (va == null || vb == null) r = va == null ? (vb == null ? 0 : -1) : 1;
    else if (va instanceof Comparable) r = ((Comparable)va).compareTo(vb);
    else r = formatter.format(va).compareTo(formatter.format(vb));
    return descending ? -r : r;
  }

  /** 複製。設定の編集はこれに対して行う */
  @SuppressWarnings("unchecked")
  public VarColumn<A, B> copy() {
    try {
      // Object.clone copies the fields shallowly. The key is an immutable String and descending is
      // a boolean, so the copy's flag can change without affecting the original.
      return (VarColumn<A, B>)clone();
    } catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
