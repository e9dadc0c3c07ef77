/*
 * Read-only view of a ChartResult whose keys are aspect names and whose items are goods: index
 * picks a goods entry in the result's current order, and aspect picks a key position.
 */
package com.cm55.gs.bl.chart;

import com.cm55.gs.db.goods.GoodsRecord;

/**
 * 販売効率。商品ごとの、いくつかの観点（アスペクト）の値。観点は結果のキー。
 */
public class SalesEfficiencyModel {

  private final ChartResult<String, GoodsRecord> result;

  public SalesEfficiencyModel(ChartResult<String, GoodsRecord> result) {
    this.result = result;
  }

  /** 観点の名前 */
  public String[] getAspectNames() {
    String[] names = new String[result.getKeyCount()];
    for (int i = 0; i < names.length; i++) names[i] = result.getKey(i);
    return names;
  }

  public int getGoodsCount() {
    return result.getItemCount();
  }

  public GoodsRecord getGoods(int index) {
    return result.getItem(index);
  }

  /** 商品の観点の値 */
  public double getValue(int index, int aspect) {
    return result.getHolder(index).getValue(aspect);
  }
}
