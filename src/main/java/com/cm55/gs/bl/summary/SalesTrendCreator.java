/*
 * Builds one column per time slot of the domain. Each sale line's amount goes into the column that
 * timeDomain.indexOf gives for its date, and prepare() runs before the result is returned.
 */
package com.cm55.gs.bl.summary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.cm55.gs.bl.chart.ChartResult;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.orm.DbSession;

/**
 * 商品売上動向。キーは時間範囲のスロット、値はスロットごとの売上金額。
 * 期間の売上金額の合計の順に並べ、最大件数に絞った結果を返す。
 */
public class SalesTrendCreator extends SalesChartCreator {

  public SalesTrendCreator(DbSession session) {
    super(session);
  }

  public ChartResult<Object, GoodsRecord> create() {
    List<Object> slots = new ArrayList<>();
    // Slots are copied in domain order, so column i is slot i and indexOf results line up.
    for (int i = 0; i < timeDomain.getCount(); i++) slots.add(timeDomain.getSlot(i));
    ChartResult<Object, GoodsRecord> result = new ChartResult<>(slots, -1, ascending, maxCount);
    Map<Long, ChartResult.Holder<GoodsRecord>> holders = addGoods(result);
    for (SalesLines.Line line: readLines()) {
      ChartResult.Holder<GoodsRecord> holder = holders.get(line.goodsId);
      if (holder != null) holder.add(timeDomain.indexOf(line.date), line.amount);
    }
    result.prepare();
    return result;
  }
}
