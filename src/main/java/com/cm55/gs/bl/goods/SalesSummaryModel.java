/*
 * Summarizes one goods item's sales by day, month or year. Setting the goods or the span reloads
 * at once: the query fetches that goods item's lines from completed trades, ordered by trade date
 * and trade id. Each line is folded into a slot keyed by the first day of its period and into a
 * running total. Customer counts are trade counts: a line adds one only when its trade differs
 * from the previous line's trade.
 */
package com.cm55.gs.bl.goods;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.cm55.gs.db.counting.SumSpan;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.TradeGoods;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.DbSession;
import com.cm55.util.EDate;

/**
 * 一つの商品の販売の集計。完了した販売取引のその商品の行を、販売日の日、月あるいは年ごとの期間にまとめる。
 * 期間は販売のあったものだけを日付順に持つ。
 */
public class SalesSummaryModel {

  private final DbSession session;
  /**
   * Day is the grouping until setSpan is called.
   */
  private SumSpan span = SumSpan.DAY;
  private GoodsRecord goods;
  private List<Slot> slots = new ArrayList<>();
  private Summary total = new Summary();

  public SalesSummaryModel(DbSession session) {
    this.session = session;
  }

  public SumSpan getSpan() {
    return span;
  }

  public void setSpan(SumSpan span) {
    this.span = span;
    load();
  }

  public GoodsRecord getGoods() {
    return goods;
  }

  /** 集計する商品。nullなら期間は無い */
  public void setGoods(GoodsRecord goods) {
    this.goods = goods;
    load();
  }

  public int getRowCount() {
    return slots.size();
  }

  public Slot getSlot(int row) {
    return slots.get(row);
  }

  public int getTotalCustomers() {
    return total.sgs_customers;
  }

  public GsQuantity getTotalQuantity() {
    return total.sgs_quantity;
  }

  public GsMoney getTotalAmount() {
    return total.sgs_amount;
  }

  /**
   * Rebuilds slots and total from scratch on every call, so a null goods leaves no slots and a
   * zero total.
   */
  private void load() {
    // A LinkedHashMap keeps slots in insertion order, which is date order because the query sorts
    // by trade date.
    Map<EDate, Slot> map = new LinkedHashMap<>();
    total = new Summary();
    if (goods != null) {
      Long[] ids = session.selectValues(Long.class, "select G.f_id from gs_cust_trade_goods G"
        + " join gs_cust_trade T on T.f_id=G.ctg_trade_id where G.ctg_goods_id=? and T.ctd_valid=true"
        + " order by T.ctd_date, T.f_id", goods.f_id);
      TradeGoods.Store lines = session.getStore(TradeGoods.class);
      CustTrade.Store trades = session.getStore(CustTrade.class);
      CustTrade trade = null;
      for (TradeGoods line: lines.getAll(null, ids)) {
        // 同じ取引の行は続くので、取引が変わる時に客数を数える
        boolean newTrade = trade == null || !trade.f_id.equals(line.ctg_trade_id);
        // The trade is fetched once per run of lines; consecutive lines of the same trade reuse
        // it.
        if (newTrade) trade = trades.get(line.ctg_trade_id);
        EDate d = trade.ctd_date;
        // The slot key is the period's first day: in month mode the 17th maps to the 1st of that
        // month, and in year mode any date maps to January 1 of its year.
        EDate start = span.range == SumSpan.Range.DAY ? d : span.range == SumSpan.Range.MONTH ? d.withDay(1) : new EDate(d.getYear(), 1, 1);
        map.computeIfAbsent(start, Slot::new).summary.add(line, newTrade);
        total.add(line, newTrade);
      }
    }
    slots = new ArrayList<>(map.values());
  }

  /** 集計値 */
  public static class Summary {
    /** 期間の最初の日 */
    public EDate sgs_date;
    public int sgs_customers;
    public GsQuantity sgs_quantity = GsQuantity.ZERO;
    public GsMoney sgs_amount = GsMoney.ZERO;

    /**
     * With newTrade, a trade holding three lines of this goods counts as one customer but adds all
     * three quantities and amounts.
     */
    void add(TradeGoods line, boolean newTrade) {
      if (newTrade) sgs_customers++;
      sgs_quantity = sgs_quantity.add(line.ctg_quantity);
      sgs_amount = sgs_amount.add(line.getSalesAmount());
    }
  }

  /** 一つの期間 */
  public class Slot {
    public final Summary summary = new Summary();

    Slot(EDate start) {
      summary.sgs_date = start;
    }

    /** 期間の表示。例えば"2024/05/03"、"2024/05"、"2024" */
    public String getName() {
      String s = summary.sgs_date.toString();
      // Day mode shows the whole date string, month mode keeps its first 7 characters, and year
      // mode keeps the first 4.
      return span.range == SumSpan.Range.DAY ? s : s.substring(0, span.range == SumSpan.Range.MONTH ? 7 : 4);
    }

    public Number getCustomerCount() {
      return summary.sgs_customers;
    }

    public GsQuantity getQuantity() {
      return summary.sgs_quantity;
    }

    public GsMoney getAmount() {
      return summary.sgs_amount;
    }
  }
}
