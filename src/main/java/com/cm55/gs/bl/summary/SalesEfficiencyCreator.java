/*
 * Builds a four-column chart. Amount and quantity are summed straight from the sale lines. Trade
 * count and selling-day rate come from sets of distinct trade ids and dates per goods, collected
 * in the same pass. After the pass, every candidate receives columns 2 and 3, with empty sets for
 * goods that had no sales.
 */
package com.cm55.gs.bl.summary;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.cm55.gs.bl.chart.ChartResult;
import com.cm55.gs.bl.chart.SalesEfficiencyModel;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.util.EDate;

/**
 * 候補商品の、時間範囲の販売効率。観点は売上金額、販売数量、販売回数（その商品のあった取引の数）、
 * 販売日率（販売のあった日数の、期間の日数に対する％）。
 */
public class SalesEfficiencyCreator extends SalesChartCreator {

  public SalesEfficiencyCreator(DbSession session) {
    super(session);
  }

  public SalesEfficiencyModel create() {
    ChartResult<String, GoodsRecord> result = new ChartResult<>(
        Arrays.asList("売上金額", "販売数量", "販売回数", "販売日率(%)"), 0, false, Integer.MAX_VALUE);
    Map<Long, ChartResult.Holder<GoodsRecord>> holders = addGoods(result);
    Map<Long, Set<Long>> trades = new HashMap<>();
    Map<Long, Set<EDate>> days = new HashMap<>();
    for (SalesLines.Line line: readLines()) {
      ChartResult.Holder<GoodsRecord> holder = holders.get(line.goodsId);
      if (holder == null) continue;
      holder.add(0, line.amount);
      holder.add(1, line.quantity);
      trades.computeIfAbsent(line.goodsId, id -> new HashSet<>()).add(line.tradeId);
      days.computeIfAbsent(line.goodsId, id -> new HashSet<>()).add(line.date);
    }
    int dayCount = 0;
    // Counts calendar days from start to end inclusive by stepping one day at a time; a seven-day
    // range gives 7.
    for (EDate d = timeDomain.getStartDate(); d.compareTo(timeDomain.getEndDate()) <= 0; d = d.addDays(1)) dayCount++;
    for (Map.Entry<Long, ChartResult.Holder<GoodsRecord>> e: holders.entrySet()) {
      Set<Long> t = trades.getOrDefault(e.getKey(), Set.of());
      Set<EDate> d = days.getOrDefault(e.getKey(), Set.of());
      e.getValue().add(2, t.size());
      // Sales on 3 distinct days of a 30-day range give 3 * 100.0 / 30 = 10.0.
      e.getValue().add(3, d.size() * 100.0 / dayCount);
    }
    return new SalesEfficiencyModel(result);
  }
}
