/*
 * Loads the given goods with their current staple kind into rows, lets callers change one row's
 * kind or every row's kind in memory, and writes back only the goods whose kind id now differs
 * from the stored one. Each row keeps the record it was built from, so write() compares against
 * that record's field, which changes only when write() itself runs.
 */
package com.cm55.gs.bl.goods;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.StapleKindRecord;
import com.cm55.gs.orm.DbSession;

/**
 * 商品の定番区分の編集。行ごとの定番区分の変更は{@link #write()}まで商品に書き込まない。
 */
public class GoodsStapleModel {

  /**
   * Rows in the order the goods store returns them; get() indexes follow this list.
   */
  private final List<Row> rows = new ArrayList<>();

  /** idsの商品（無いIDは飛ばす）を、その順に行とする */
  public GoodsStapleModel(DbSession session, Long[] ids) {
    GoodsRecord.Store goodsStore = session.getStore(GoodsRecord.class);
    StapleKindRecord.StapleKindStore stapleKindStore = session.getStore(StapleKindRecord.class);
    for (GoodsRecord goods: goodsStore.getAll(null, ids)) {
      rows.add(new Row(goods, stapleKindStore.get(goods.gds_staple_kind_id)));
    }
  }

  /** 一つの商品とその定番区分 */
  public static class Row {
    private final GoodsRecord goods;
    private StapleKindRecord stapleKind;

    Row(GoodsRecord goods, StapleKindRecord stapleKind) {
      this.goods = goods;
      this.stapleKind = stapleKind;
    }

    public GoodsRecord getGoods() {
      return goods;
    }

    /** 定番区分の名称。無ければ空 */
    public String getStapleKindName() {
      return stapleKind == null ? "" : stapleKind.stk_name;
    }

    /** 定番区分を変更する。nullなら無し */
    public void setStapleKind(StapleKindRecord stapleKind) {
      this.stapleKind = stapleKind;
    }

    /**
     * Null when no kind is set, so write() stores a cleared kind as a null id.
     */
    private Long getStapleKindId() {
      return stapleKind == null ? null : stapleKind.f_id;
    }
  }

  public int getRowCount() {
    return rows.size();
  }

  public Row get(int index) {
    return rows.get(index);
  }

  /** 全行の定番区分を変更する */
  public void setAll(StapleKindRecord stapleKind) {
    for (Row row: rows) row.setStapleKind(stapleKind);
  }

  /** 定番区分の変わった商品を書き込む */
  public void write() {
    for (Row row: rows) {
      // Objects.equals treats two nulls as equal, so a row left without a kind on a goods already
      // without one is not rewritten.
      if (Objects.equals(row.goods.gds_staple_kind_id, row.getStapleKindId())) continue;
      row.goods.gds_staple_kind_id = row.getStapleKindId();
      row.goods.write(null);
    }
  }
}
