/*
 * Looks up the consumption tax rate for a date from a table of change dates and rates loaded
 * through Prefs, and uses it to extract tax from, or add tax to, yen amounts, with integer
 * division dropping fractions.
 */
package com.cm55.gs.db.tax;

import java.io.Serializable;

import com.cm55.gs.db.Prefs;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.orm.DbSession;
import com.cm55.util.EDate;

/**
 * 消費税率の履歴。設定（Prefs）として保持し、無ければ法定の税率。税額の円未満は切り捨て。
 */
public class GsConsumptionTax implements Serializable {
  private static final long serialVersionUID = 1L;

  /** 税率の変わった日（日付順）と、その日からの税率（％） */
  private EDate[] dates = { new EDate(1989, 4, 1), new EDate(1997, 4, 1), new EDate(2014, 4, 1), new EDate(2019, 10, 1) };
  private int[] rates = { 3, 5, 8, 10 };

  public static GsConsumptionTax load(DbSession session) {
    return Prefs.get(session, GsConsumptionTax.class, true);
  }

  /** その日の税率（％） */
  public int getRate(EDate date) {
    int rate = 0;
    // Every date on or before the given day overrides the rate, so with dates in ascending order
    // the last matching one wins; a day before the first date gets 0.
    for (int i = 0; i < dates.length; i++) if (dates[i].compareTo(date) <= 0) rate = rates[i];
    return rate;
  }

  /** 税込価格に含まれる税。例えば税率10%で1100なら100 */
  public GsPrice getTax(EDate date, GsPrice price) {
    return new GsPrice(getTax(date, new GsMoney(price.toValue())).toValue());
  }

  /** 税込金額に含まれる税 */
  public GsMoney getTax(EDate date, GsMoney amount) {
    int rate = getRate(date);
    // Example at 8%: 1000 × 8 / 108 = 74.07, truncated to 74. The long product keeps the
    // multiplication from overflowing int before the division.
    return new GsMoney((int)((long)amount.toValue() * rate / (100 + rate)));
  }

  /** 税別価格に税を加えた価格。例えば税率10%で1000なら1100 */
  public GsPrice addTax(EDate date, GsPrice price) {
    // Example at 8%: 999 × 8 / 100 = 79.92, truncated to 79, giving 999 + 79 = 1078.
    return new GsPrice(price.toValue() + (int)((long)price.toValue() * getRate(date) / 100));
  }
}
