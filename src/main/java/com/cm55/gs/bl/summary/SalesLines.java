/*
 * Reads sale lines for candidate goods within a date range in one query. It then loads each line's
 * record by id to build a Line holding quantity and discounted amount as plain numbers. Candidates
 * are filtered in Java, so the query returns every completed line in the range.
 */
package com.cm55.gs.bl.summary;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.cm55.gs.db.customer.TradeGoods;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.QueryResult;
import com.cm55.util.EDate;

/**
 * 完了した販売取引の商品行のうち、販売日が期間内で、指定の商品のもの。
 */
class SalesLines {

  /** 商品行 */
  static class Line {
    final Long goodsId;
    final Long tradeId;
    final EDate date;
    final double quantity;
    /** 値引き後の金額 */
    final int amount;

    Line(TradeGoods rec, EDate date) {
      this.goodsId = rec.ctg_goods_id;
      this.tradeId = rec.ctg_trade_id;
      this.date = date;
      this.quantity = rec.ctg_quantity.toValue();
      this.amount = rec.getSalesAmount().toValue();
    }
  }

  /** 期間start～end（両端を含む）の商品行を、販売日の順に */
  static List<Line> read(DbSession session, Set<Long> goodsIds, EDate start, EDate end) {
    TradeGoods.Store store = session.getStore(TradeGoods.class);
    List<Line> lines = new ArrayList<>();
    try (QueryResult qr = session.query(
        "select G.f_id, G.ctg_goods_id, T.ctd_date from gs_cust_trade_goods G join gs_cust_trade T on T.f_id=G.ctg_trade_id "
        + "where T.ctd_valid=? and T.ctd_date between ? and ? order by T.ctd_date, G.f_id", true, start, end)) {
      while (qr.next()) {
        // Lines of goods outside the candidate set are dropped after fetching.
        if (!goodsIds.contains(((Number)qr.getObject(1)).longValue())) continue;
        // The trade date arrives as java.sql.Date and is converted through LocalDate to EDate,
        // field by field.
        java.time.LocalDate d = ((java.sql.Date)qr.getObject(2)).toLocalDate();
        lines.add(new Line(store.get(((Number)qr.getObject(0)).longValue()),
            new EDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth())));
      }
    }
    return lines;
  }
}
