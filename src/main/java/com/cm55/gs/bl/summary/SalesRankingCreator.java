/*
 * Sums each candidate's discounted amount into column 0 and its quantity into column 1 over the
 * range. Candidates with no sales keep 0. The result is returned without calling prepare().
 */
package com.cm55.gs.bl.summary;

import java.util.Arrays;
import java.util.Map;

import com.cm55.gs.bl.chart.ChartResult;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.orm.DbSession;

/**
 * 商品売上順位。キーは{@link #AMOUNT}と{@link #QUANTITY}、値は期間の合計。
 * 順位は売上金額による。並べるのは{@link ChartResult#prepare()}。
 */
public class SalesRankingCreator extends SalesChartCreator {

  public static final String AMOUNT = "金額";
  public static final String QUANTITY = "数量";

  public SalesRankingCreator(DbSession session) {
    super(session);
  }

  public ChartResult<String, GoodsRecord> create() {
    ChartResult<String, GoodsRecord> result = new ChartResult<>(Arrays.asList(AMOUNT, QUANTITY), 0, ascending, maxCount);
    Map<Long, ChartResult.Holder<GoodsRecord>> holders = addGoods(result);
    for (SalesLines.Line line: readLines()) {
      ChartResult.Holder<GoodsRecord> holder = holders.get(line.goodsId);
      // Lines of goods without an entry are skipped.
      if (holder == null) continue;
      holder.add(0, line.amount);
      holder.add(1, line.quantity);
    }
    return result;
  }
}
