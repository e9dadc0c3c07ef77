/*
 * Holds the settings shared by the sales charts: candidate goods, sort direction, maximum count
 * and time range. It also provides two helpers that subclasses call from create(). addGoods
 * registers each candidate as a result entry, and readLines loads sale lines for the range.
 * goodsIds and timeDomain must be set before create(), because both helpers read them directly.
 */
package com.cm55.gs.bl.summary;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.cm55.gs.bl.chart.ChartResult;
import com.cm55.gs.bl.chart.time.TimeDomain;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.orm.DbSession;

/**
 * 候補商品の、時間範囲の販売を集計するグラフ結果の作成。
 * 販売の無い候補商品も値0で含める。
 */
abstract class SalesChartCreator {

  protected final DbSession session;
  protected Set<Long> goodsIds;
  protected boolean ascending;
  protected int maxCount;
  protected TimeDomain<?> timeDomain;

  SalesChartCreator(DbSession session) {
    this.session = session;
  }

  /** 候補商品 */
  public void setGoodsIds(Set<Long> goodsIds) {
    this.goodsIds = goodsIds;
  }

  /** 小さい方からか */
  public void setAscending(boolean ascending) {
    this.ascending = ascending;
  }

  /** 最大件数 */
  public void setMaxCount(int maxCount) {
    this.maxCount = maxCount;
  }

  public void setTimeDomain(TimeDomain<?> timeDomain) {
    this.timeDomain = timeDomain;
  }

  /** 候補商品を商品コード順に結果に加え、商品IDからその値の入れ物への対応を返す */
  protected Map<Long, ChartResult.Holder<GoodsRecord>> addGoods(ChartResult<?, GoodsRecord> result) {
    GoodsRecord.Store store = session.getStore(GoodsRecord.class);
    GoodsRecord[] goods = store.getAll(null, goodsIds.toArray(new Long[0]));
    // Candidates enter the result in goods-code order.
    Arrays.sort(goods, Comparator.comparingInt(g -> g.gds_code));
    Map<Long, ChartResult.Holder<GoodsRecord>> map = new HashMap<>();
    // The map lets each sale line find its entry by goods id in one lookup.
    for (GoodsRecord g: goods) map.put(g.f_id, result.add(g));
    return map;
  }

  /** 時間範囲の販売 */
  protected List<SalesLines.Line> readLines() {
    return SalesLines.read(session, goodsIds, timeDomain.getStartDate(), timeDomain.getEndDate());
  }
}
