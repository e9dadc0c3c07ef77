/*
 * Maps one customer payment: amount, method, optional trade and customer, bank details, fees,
 * points and a State stored by ordinal. The getters resolve referenced rows through the session by
 * id. The Store loads entries by trade or by the ids an SQL query returns. JoinedSet loads a batch
 * of entries together with each row's trace, terminal, staff, customer, method and bank, so table
 * columns can read them by row index.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.bank.SourceBank;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;
import com.cm55.gs.orm.column.AbstractColumn;
import com.cm55.util.Criteria;
import com.cm55.util.EDate;

/**
 * 顧客からの入金の一件。販売時の入金は取引を参照する。
 */
@Table(name="gs_cust_receiving",store=PaymentEntry.Store.class,prefix="crc",comment="入金")
public class PaymentEntry extends DbRecord {

  /**
   * Set for payments made at a sale; nullable for all others.
   */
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

  /**
   * Defaults to true, as crc_state defaults to ON_SALES, so a new entry counts as a sale payment
   * until changed.
   */
  @Column(comment="販売時の入金")
  public boolean crc_on_sales = true;

  /** 入金の状態。序数で格納されるので、順を変えないこと */
  public enum State {
    /** 販売時の入金 */
    ON_SALES("販売時"),
    /** 消込前、あるいは消込解除された入金 */
    SUSPENDED("保留"),
    /** 売掛の販売取引に消し込んだ入金 */
    RECONCILED("消込済"),
    /** 論理削除された入金 */
    DELETED("削除");

    private final String label;

    State(String label) {
      this.label = label;
    }

    /**
     * Returns the Japanese label, so a State shown as text displays it; name() still gives the
     * constant name.
     */
    @Override
    public String toString() {
      return label;
    }
  }

  @Column(comment="状態")
  public State crc_state = State.ON_SALES;

  @Column(comment="売掛金の入金")
  public boolean crc_receivable;

  @Column(nullable=true,ref=SourceBank.class,comment="金融機関")
  public Long crc_bank_id;

  @Column(nullable=true,comment="支払日")
  public EDate crc_remit_date;

  @Column(type=Integer.class,comment="振込手数料（自社負担）")
  public GsMoney crc_transfer_fee = GsMoney.ZERO;

  @Column(type=Integer.class,comment="値引（自社負担）")
  public GsMoney crc_discount = GsMoney.ZERO;

  @Column(type=Integer.class,comment="使用したポイント")
  public GsMoney crc_point_amount = GsMoney.ZERO;

  @Column(type=Integer.class,comment="保留中のポイント")
  public GsMoney crc_suspended_point = GsMoney.ZERO;

  @Column(comment="月末請求で締めた回数。0でなければ消込解除できない")
  public int crc_close_count;

  @Column(size=200,nullable=true,comment="備考")
  public String crc_remarks;

  public State getState() {
    return crc_state;
  }

  public void setState(State state) {
    crc_state = state;
  }

  /** 顧客。無ければnull */
  public Customer getCustomer() {
    return getSession().getById(crc_customer_id);
  }

  /** 金融機関。無ければnull */
  public SourceBank getBank() {
    return getSession().getById(crc_bank_id);
  }

  /** 処理日時等のトレース。無ければnull */
  public Trace getTrace() {
    return getSession().getById(crc_trace_id);
  }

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

    /** sqlの最初のカラムのIDの入金 */
    public PaymentEntry[] select(Criteria criteria, String sql) {
      // Runs sql as given, collects its values as Long ids, then hands them with criteria to
      // getAll.
      return getAll(criteria, session.selectValues(Long.class, sql));
    }

    /** 販売取引の入金 */
    public PaymentEntry[] findByTrade(Long tradeId) {
      return loadWhere("crc_trade_id=?", tradeId);
    }
  }

  /**
   * 入金と、行ごとのトレース、端末、担当者、顧客、支払方法、金融機関
   */
  public static class JoinedSet extends com.cm55.gs.orm.column.JoinedSet {
    public final Part<PaymentEntry> receivings;
    public final Part<Trace> traces;
    public final Part<Terminal> terminals;
    public final Part<Staff> staffs;
    public final CustomerPart customers;
    public final Part<PaymentMethod> methods;
    public final Part<SourceBank> banks;

    public JoinedSet(DbSession session) {
      super(session);
      receivings = new Part<>(session, PaymentEntry.class);
      traces = new Part<>(session, Trace.class);
      terminals = new Part<>(session, Terminal.class);
      staffs = new Part<>(session, Staff.class);
      customers = new CustomerPart(session);
      methods = new Part<>(session, PaymentMethod.class);
      banks = new Part<>(session, SourceBank.class);
    }

    @Override
    protected void load(Long[] ids) {
      receivings.load(ids);
      int n = ids.length;
      Long[] traceIds = new Long[n], customerIds = new Long[n], methodIds = new Long[n], bankIds = new Long[n];
      for (int i = 0; i < n; i++) {
        // Nullable references such as a missing bank leave a null id in that slot.
        PaymentEntry rec = receivings.recordAt(i);
        traceIds[i] = rec.crc_trace_id;
        customerIds[i] = rec.crc_customer_id;
        methodIds[i] = rec.crc_method_id;
        bankIds[i] = rec.crc_bank_id;
      }
      traces.load(traceIds);
      Long[] terminalIds = new Long[n], staffIds = new Long[n];
      for (int i = 0; i < n; i++) {
        Trace trace = traces.recordAt(i);
        // An entry without a trace leaves its terminal and staff slots null; for example, ids [5,
        // 9] where 9 has no trace give terminalIds [t, null].
        if (trace == null) continue;
        terminalIds[i] = trace.trc_terminal_id;
        staffIds[i] = trace.trc_staff_id;
      }
      terminals.load(terminalIds);
      staffs.load(staffIds);
      customers.load(customerIds);
      methods.load(methodIds);
      banks.load(bankIds);
    }

    /** 顧客の部分 */
    public static class CustomerPart extends Part<Customer> {
      /**
       * Package-private, so only JoinedSet builds it.
       */
      CustomerPart(DbSession session) {
        super(session, Customer.class);
      }

      /** 顧客名のカラム */
      public class NameColumn extends AbstractColumn {
        /**
         * Binds the column to the enclosing CustomerPart, so getText reads that part's row.
         */
        public NameColumn(String title) {
          super(title, CustomerPart.this, LEFT);
        }

        @Override
        public String getText(int row) {
          Customer customer = recordAt(row);
          // A row with no customer shows as an empty string rather than failing.
          return customer == null ? "" : customer.getName();
        }
      }
    }
  }
}
