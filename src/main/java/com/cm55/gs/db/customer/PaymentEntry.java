package com.cm55.gs.db.customer;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 顧客からの入金の一件。販売時の入金は取引を参照する。
 */
@Table(name="gs_cust_receiving",store=PaymentEntry.Store.class,prefix="crc",comment="入金")
public class PaymentEntry extends DbRecord {

  @Column(nullable=true,ref=CustTrade.class,comment="販売取引")
  public Long crc_trade_id;

  @Column(ref=PaymentMethod.class,comment="支払方法")
  public Long crc_method_id;

  @Column(type=Integer.class,comment="金額。現金はお釣りを除く")
  public GsMoney crc_amount = GsMoney.ZERO;

  @Column(nullable=true,ref=Customer.class,comment="顧客")
  public Long crc_customer_id;

  @Column(nullable=true,ref=Trace.class,comment="トレース")
  public Long crc_trace_id;

  @Column(comment="販売時の入金")
  public boolean crc_on_sales = true;

  public PaymentMethod getMethod() {
    return getSession().getById(crc_method_id);
  }

  public GsMoney getAmount() {
    return crc_amount;
  }

  public static class Store extends RecordStore<PaymentEntry> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 販売取引の入金 */
    public PaymentEntry[] findByTrade(Long tradeId) {
      return loadWhere("crc_trade_id=?", tradeId);
    }
  }
}
