/*
 * Reads the consumption tax once per factory. Every initialize() call passes that same date and
 * tax, plus the time given to that call.
 */
package com.cm55.gs.bl.trade;

import com.cm55.gs.db.tax.GsConsumptionTax;
import com.cm55.gs.orm.DbSession;
import com.cm55.util.EDate;
import com.cm55.util.ETime;

/**
 * 販売日の取引モデルを整える。新たな取引にも再開した取引にも、販売日と時刻、消費税率を与える。
 */
public class SalesModelFactory {

  private final EDate date;
  private final GsConsumptionTax tax;

  public SalesModelFactory(DbSession session, EDate date) {
    this.date = date;
    this.tax = GsConsumptionTax.load(session);
  }

  public void initialize(TradeModel model, ETime time) {
    model.initialize(date, time, tax);
  }
}
