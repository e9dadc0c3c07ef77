/*
 * Keeps a sale being entered at the register as an ordered list of goods rows and subtotal rows,
 * each backed by a database record, together with the trade header and its payment list. Every
 * mutator edits these records in memory and then calls changed(). changed() recomputes each
 * subtotal's sum and the trade's sales price and tax, then dispatches the event to listeners
 * registered through addListener. Nothing reaches the database until the private write. write
 * deletes everything stored under the trade id and reinserts the header, the rows in list order
 * and the payments. suspend, getTransactions and delete all go through it.
 */
package com.cm55.gs.bl.trade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.InvoiceType;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.customer.TradeGoods;
import com.cm55.gs.db.customer.TradeGroup;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.PriceKind;
import com.cm55.gs.db.goods.PriceSlot;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.db.tax.GsConsumptionTax;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.PendingActions;
import com.cm55.util.EDate;
import com.cm55.util.ETime;
import com.cm55.util.Notifier;

/**
 * レジで入力中の販売取引。商品行と小計行の並び、顧客、支払（{@link PaymentList}）を持つ。
 * <ul>
 * <li>小計行は、直前の小計行の後からの商品行をまとめる。小計の済んだ商品行と、編集不可の間の全ての行はロックされる。
 * <li>変更のたびに合計金額と消費税を計算し直し、イベント（{@link ModelEvent}のサブクラス）を通知する。
 * 行が増えればItemAddedEvent、減ればItemRemovedEvent、全て消えればClearedEvent。
 * <li>{@link #suspend()}で保留の取引としてデータベースに書き込み、IDで再開できる。
 * <li>完了は、{@link #getTrace()}に端末と担当者を設定し、{@link #getTransactions()}で取引を書き込む。
 * それが返す処理（ポイントの使用）はコミットの後に実行する。
 * </ul>
 */
public class TradeModel {

  private final DbSession session;
  private final CustTrade trade;
  /**
   * Rows in display and storage order. A GroupItem covers the GoodsItems between the previous
   * GroupItem, or the start, and itself. write stores each row's list index as its order.
   */
  private final List<Item<?>> items = new ArrayList<>();
  private final PaymentList paymentList;
  private final Notifier notifier = new Notifier();
  /**
   * Set by initialize. Otherwise tax() loads it on first use.
   */
  private GsConsumptionTax tax;
  /**
   * While false, isLocked reports every row as locked.
   */
  private boolean editable = true;
  /**
   * Created on the first getTrace call and then reused, so terminal and staff set by the caller
   * are still there when getTransactions writes it.
   */
  private Trace trace;

  /** 保留中の取引を読み込む */
  public TradeModel(DbSession session, Long id) {
    this.session = session;
    trade = session.<CustTrade.Store>getStore(CustTrade.class).get(id);
    // Goods rows and subtotal rows live in separate tables, so they are appended in two batches.
    // The sort by stored order then restores the interleaving that write saved.
    for (TradeGoods rec: session.<TradeGoods.Store>getStore(TradeGoods.class).findByTrade(id)) items.add(new GoodsItem(rec));
    for (TradeGroup rec: session.<TradeGroup.Store>getStore(TradeGroup.class).findByTrade(id)) items.add(new GroupItem(rec));
    items.sort(Comparator.comparingInt(Item::getOrder));
    // The payment list starts from the payments stored for this trade id.
    paymentList = new PaymentList(trade, session.<PaymentEntry.Store>getStore(PaymentEntry.class).findByTrade(id));
  }

  /** 新たな取引 */
  public TradeModel(DbSession session, Terminal terminal, Staff staff) {
    this.session = session;
    // The header is only put in the database later, by trade.insert in write.
    trade = session.<CustTrade.Store>getStore(CustTrade.class).create();
    trade.ctd_terminal_id = terminal.f_id;
    trade.ctd_staff_id = staff.f_id;
    // A new trade starts with no payments.
    paymentList = new PaymentList(trade, new PaymentEntry[0]);
  }

  /** 販売日と時刻、消費税率を設定する。{@link SalesModelFactory}が呼ぶ */
  void initialize(EDate date, ETime time, GsConsumptionTax tax) {
    trade.ctd_date = date;
    trade.ctd_time = time;
    this.tax = tax;
    // Runs changed so totals and tax are recomputed with the new date and rate, and listeners
    // receive StateChangedEvent.
    changed(new StateChangedEvent());
  }

  //////////////////////////////////////////////////////////////////////////////
  // 行
  //////////////////////////////////////////////////////////////////////////////

  public int getItemCount() {
    return items.size();
  }

  public Item<?> getItem(int row) {
    return items.get(row);
  }

  /**
   * 商品行を加える。売価（税込）は指定が無ければ特価、それも無ければ定価。定価は商品の売価（税別）に税を加えたもの、
   * それが無ければ指定の売価。仕入価（税別）は指定が無ければ商品の仕入価。
   */
  public GoodsItem addGoods(GoodsRecord goods, GsPrice salesPrice, GsPrice purchasePrice, GsQuantity quantity, String extraName) {
    // A missing price slot comes back as null, which the fallbacks below test.
    PriceSlot.Store prices = session.getStore(PriceSlot.class);
    GsPrice selling = prices.get(goods.f_id, PriceKind.Selling);
    GsPrice special = prices.get(goods.f_id, PriceKind.Special);
    TradeGoods rec = session.<TradeGoods.Store>getStore(TradeGoods.class).create();
    rec.setGoods(goods);
    // Example: with a Selling slot, the list price is that price plus tax at the trade date. With
    // no Selling slot it is the given salesPrice, or zero when that is null as well.
    rec.ctg_list_price = selling != null ? tax().addTax(trade.ctd_date, selling) : salesPrice != null ? salesPrice : new GsPrice(0);
    // With no Special slot the special price stays unset, so getSpecial returns null.
    if (special != null) rec.ctg_special_price = tax().addTax(trade.ctd_date, special);
    // Example: with salesPrice null and a Special slot, the sales price is the taxed special. With
    // neither, it is the list price from the line above.
    rec.ctg_sales_price = salesPrice != null ? salesPrice : special != null ? rec.ctg_special_price : rec.ctg_list_price;
    // With no purchasePrice and no Purchase slot, the purchase price stays null.
    rec.ctg_purchase_price = purchasePrice != null ? purchasePrice : prices.get(goods.f_id, PriceKind.Purchase);
    rec.ctg_quantity = quantity;
    rec.ctg_extra_name = extraName;
    GoodsItem item = new GoodsItem(rec);
    items.add(item);
    // The new row is always appended, so its index is size - 1.
    changed(new ItemAddedEvent(items.size() - 1));
    return item;
  }

  public void removeItem(int row) {
    // changed then recomputes sums. Removing a subtotal row makes its goods rows join the next
    // subtotal, or the open tail, and they stop being locked by it.
    items.remove(row);
    changed(new ItemRemovedEvent(row));
  }

  /** 全ての行、顧客、支払を消し、編集可能に戻す */
  public void clear() {
    // Must run while the customer id is still set, because releasePoints reads it.
    releasePoints();
    items.clear();
    trade.ctd_customer_id = null;
    paymentList.clear();
    editable = true;
    changed(new ClearedEvent());
  }

  /** 商品行あるいは小計行の値引率（％）。値引額は無くなる */
  public void setDiscountRate(int row, int rate) {
    // Rate and amount exclude each other: setting the rate zeroes the amount, and setDiscountPrice
    // sets the rate to 0.
    items.get(row).setDiscount(rate, GsMoney.ZERO);
    changed(new ItemChangedEvent(row));
  }

  /** 商品行あるいは小計行の値引額。値引率は無くなる */
  public void setDiscountPrice(int row, GsMoney price) {
    items.get(row).setDiscount(0, price);
    changed(new ItemChangedEvent(row));
  }

  /** 値引き前の金額に含まれる消費税の額を値引額とし、それを返す */
  public GsMoney applyTaxDiscount(int row) {
    // For a goods row the gross is the record's gross amount; for a subtotal row it is the sum
    // that changed stored. abs keeps the discount positive even when the gross is negative.
    GsMoney value = tax().getTax(trade.ctd_date, items.get(row).getGross()).abs();
    setDiscountPrice(row, value);
    return value;
  }

  /** 商品行の売価（税込） */
  public void setSalesPrice(int row, GsPrice price) {
    // goodsAt casts the row, so a subtotal row here throws ClassCastException. The same holds for
    // setQuantity and toggleMethod.
    goodsAt(row).ctg_sales_price = price;
    changed(new ItemChangedEvent(row));
  }

  public void setQuantity(int row, GsQuantity quantity) {
    goodsAt(row).ctg_quantity = quantity;
    changed(new ItemChangedEvent(row));
  }

  /** 商品行の販売方法を次のものにする */
  public void toggleMethod(int row) {
    TradeGoods rec = goodsAt(row);
    // The record moves to whatever the method's next() returns.
    rec.ctg_method = rec.ctg_method.next();
    changed(new ItemChangedEvent(row));
  }

  /** 全ての商品行を、最初の商品行の次の販売方法にし、それを返す */
  public TradeGoods.Method changeAllMethod() {
    // Stays null, and is returned as null, when there is no goods row.
    TradeGoods.Method method = null;
    for (Item<?> item: items) {
      if (!(item instanceof GoodsItem)) continue;
      TradeGoods rec = ((GoodsItem)item).getRecord();
      // Example: goods A with method X, a subtotal, goods B with method Y. X.next() is taken from
      // A, and both A and B end up with it.
      if (method == null) method = rec.ctg_method.next();
      rec.ctg_method = method;
    }
    changed(new StateChangedEvent());
    return method;
  }

  //////////////////////////////////////////////////////////////////////////////
  // 小計と状態
  //////////////////////////////////////////////////////////////////////////////

  /** 小計できなければその理由、できればnull */
  public String validateSubtotal() {
    if (items.isEmpty()) return "商品がありません";
    // A subtotal directly after another subtotal, or as the only row, would group no goods.
    if (items.get(items.size() - 1) instanceof GroupItem) return "小計済みです";
    return null;
  }

  /** 最後の小計行の後の商品行をまとめる小計行を加える */
  public void makeSubtotal() {
    // Adds without checking. closeSubtotal is the checked path. The new row's sum is filled in by
    // changed.
    items.add(new GroupItem(session.<TradeGroup.Store>getStore(TradeGroup.class).create()));
    changed(new ItemAddedEvent(items.size() - 1));
  }

  /** 小計できれば小計する */
  public void closeSubtotal() {
    if (validateSubtotal() == null) makeSubtotal();
  }

  /** falseなら全ての行をロックする */
  public void setEditable(boolean editable) {
    this.editable = editable;
    changed(new StateChangedEvent());
  }

  /** 顧客を設定する。nullなら顧客無し */
  public void setCustomer(Customer customer) {
    // Releases the points of the previous customer before the id changes.
    releasePoints();
    trade.ctd_customer_id = customer == null ? null : customer.f_id;
    changed(new StateChangedEvent());
  }

  /** 顧客の必要な販売方法（配送、取置、仮注）の商品行がある */
  public boolean isCustomerRequired() {
    for (Item<?> item: items) if (item instanceof GoodsItem && ((GoodsItem)item).getRecord().ctg_method.needsCustomer) return true;
    return false;
  }

  /** 配送の商品行がある */
  public boolean isDeliverable() {
    for (Item<?> item: items) if (item instanceof GoodsItem && ((GoodsItem)item).getRecord().ctg_method == TradeGoods.Method.DELIVERY) return true;
    return false;
  }

  /** 商品を渡すまでの伝票がある。顧客の必要な取引 */
  public boolean hasSlip() {
    return isCustomerRequired();
  }

  public void setInvoiceType(InvoiceType type) {
    // Unlike the other setters, this neither recomputes totals nor fires an event.
    trade.ctd_invoice_type = type;
  }

  public CustTrade getTrade() {
    return trade;
  }

  public PaymentList getPaymentList() {
    return paymentList;
  }

  //////////////////////////////////////////////////////////////////////////////
  // 書き込み
  //////////////////////////////////////////////////////////////////////////////

  /** 完了の記録。端末と担当者は呼び出し側が設定する */
  public Trace getTrace() {
    if (trace == null) {
      trace = session.<Trace.TraceStore>getStore(Trace.class).create();
      // Dates the trace by the trade date rather than by the creation-time default of the field.
      trace.trc_date = trade.ctd_date;
    }
    return trace;
  }

  /**
   * 取引を完了したものとして、トレース、商品行、小計行、入金と共に書き込む。
   * コミットの後に実行する処理（顧客のポイントの使用）を返す。
   */
  public PendingActions getTransactions() {
    // The trace is written first so that its f_id exists. write then copies ctd_trace_id onto
    // every payment, so this order matters.
    getTrace().write(null);
    trade.ctd_trace_id = trace.f_id;
    trade.ctd_valid = true;
    write(true);
    PendingActions actions = new PendingActions();
    Long customerId = trade.ctd_customer_id;
    // The points total is captured now, and the action below uses it after the commit, with the
    // session it is given.
    GsMoney points = paymentList.getTotal(PaymentMethod.Type.POINTS);
    // Without a customer the returned actions are empty.
    if (customerId != null) actions.add(s -> new RewardsModel(s.getById(customerId)).use(points));
    return actions;
  }

  /** 保留の取引として書き込む */
  public void suspend() {
    write(true);
  }

  /** 保留の取引をデータベースから消す */
  public void delete() {
    releasePoints();
    write(false);
  }

  /** ポイントの支払があれば、その顧客のポイントのこの端末の予約を解く */
  private void releasePoints() {
    GsMoney points = paymentList.getTotal(PaymentMethod.Type.POINTS);
    // Does nothing unless a customer is set and the points payments are nonzero.
    if (trade.ctd_customer_id != null && points.isNonZero()) new RewardsModel(session.getById(trade.ctd_customer_id)).release();
  }

  /** 書き込まれた取引を消し、keepなら全てを書き直す */
  private void write(boolean keep) {
    Long id = trade.f_id;
    // Rows that refer to the trade by id are removed first, then the trade row itself. This leaves
    // a single copy after each rewrite.
    session.execute("delete from gs_cust_trade_goods where ctg_trade_id=?", id);
    session.execute("delete from gs_cust_trade_group where ctp_trade_id=?", id);
    session.execute("delete from gs_cust_receiving where crc_trade_id=?", id);
    session.execute("delete from gs_cust_trade where f_id=?", id);
    // delete stops here, leaving nothing stored for this trade.
    if (!keep) return;
    trade.insert(null);
    // The list index becomes the stored order, which the loading constructor sorts on.
    for (int i = 0; i < items.size(); i++) items.get(i).insert(i);
    for (PaymentEntry entry: paymentList.getPayments()) {
      // Trade, customer and trace ids are copied at write time, so later changes to the customer
      // or trace are reflected in the payments.
      entry.crc_trade_id = id;
      entry.crc_customer_id = trade.ctd_customer_id;
      entry.crc_trace_id = trade.ctd_trace_id;
      entry.insert(null);
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  // イベント
  //////////////////////////////////////////////////////////////////////////////

  public void addListener(Class<?> eventClass, Object target, String methodName) {
    notifier.addListener(eventClass, target, methodName);
  }

  public void removeListener(Class<?> eventClass, Object target) {
    notifier.removeListener(eventClass, target);
  }

  /** 小計行と取引の合計金額、消費税を計算し直し、通知する */
  private void changed(ModelEvent event) {
    // group holds the sum of goods since the last subtotal row; total holds the discounted
    // subtotals.
    GsMoney total = GsMoney.ZERO, group = GsMoney.ZERO;
    for (Item<?> item: items) {
      if (item instanceof GoodsItem) {
        // Goods rows add their sales amount to the running group.
        group = group.add(((GoodsItem)item).getRecord().getSalesAmount());
        continue;
      }
      TradeGroup rec = ((GroupItem)item).getRecord();
      // The sum must be stored before getDiscountedTotal reads it. Example: goods 100 and 200
      // followed by a subtotal give ctp_sales_total 300.
      rec.ctp_sales_total = group;
      total = total.add(rec.getDiscountedTotal());
      group = GsMoney.ZERO;
    }
    // Goods after the last subtotal row are added without a subtotal discount. Example: a
    // discounted subtotal of 270 followed by goods 50 gives a sales price of 320.
    trade.ctd_sales_price = total.add(group);
    trade.ctd_tax = tax().getTax(trade.ctd_date, trade.ctd_sales_price);
    // Listeners run after the totals are updated, so they always read current values.
    notifier.dispatch(event);
  }

  private GsConsumptionTax tax() {
    if (tax == null) tax = GsConsumptionTax.load(session);
    return tax;
  }

  private TradeGoods goodsAt(int row) {
    // Throws ClassCastException when the row is a subtotal row.
    return ((GoodsItem)items.get(row)).getRecord();
  }

  public static class ModelEvent {
  }

  public static class ItemAddedEvent extends ModelEvent {
    /**
     * Index of the added row, which is always the last one.
     */
    public final int row;

    ItemAddedEvent(int row) {
      this.row = row;
    }
  }

  public static class ItemRemovedEvent extends ModelEvent {
    /**
     * Index the row had before it was removed.
     */
    public final int row;

    ItemRemovedEvent(int row) {
      this.row = row;
    }
  }

  public static class ItemChangedEvent extends ModelEvent {
    /**
     * Index of the row whose discount, price, quantity or method changed.
     */
    public final int row;

    ItemChangedEvent(int row) {
      this.row = row;
    }
  }

  public static class ClearedEvent extends ModelEvent {
  }

  public static class StateChangedEvent extends ModelEvent {
  }

  //////////////////////////////////////////////////////////////////////////////
  // 行の種類
  //////////////////////////////////////////////////////////////////////////////

  /** 一行 */
  public abstract class Item<R extends DbRecord> {
    protected final R record;

    Item(R record) {
      this.record = record;
    }

    public R getRecord() {
      return record;
    }

    /** 編集不可の間の全ての行と、後に小計行のある商品行 */
    public boolean isLocked() {
      // Example: while editable, with goods G0, G1, a subtotal and goods G2, only G0 and G1 are
      // locked. Subtotal rows never are.
      if (!editable) return true;
      if (this instanceof GroupItem) return false;
      // indexOf uses Object equality, so it finds this exact row.
      for (int i = items.indexOf(this) + 1; i < items.size(); i++) if (items.get(i) instanceof GroupItem) return true;
      return false;
    }

    /**
     * Amount before discount that applyTaxDiscount taxes.
     */
    abstract GsMoney getGross();

    abstract void setDiscount(int rate, GsMoney price);

    /**
     * Only meaningful for records loaded from the database, since insert sets it.
     */
    abstract int getOrder();

    /**
     * Links the record to the trade, stores the given order and inserts it.
     */
    abstract void insert(int order);
  }

  /** 商品行 */
  public class GoodsItem extends Item<TradeGoods> {
    GoodsItem(TradeGoods record) {
      super(record);
    }

    public GoodsRecord getGoods() {
      return record.getGoods();
    }

    /** 特価。無ければnull */
    public GsPrice getSpecial() {
      return record.ctg_special_price;
    }

    GsMoney getGross() {
      return record.getGrossAmount();
    }

    void setDiscount(int rate, GsMoney price) {
      record.ctg_discount_rate = rate;
      record.ctg_discount_price = price;
    }

    int getOrder() {
      return record.ctg_order;
    }

    void insert(int order) {
      // Uses the current trade f_id at insert time, after write has inserted the header.
      record.ctg_trade_id = trade.f_id;
      record.ctg_order = order;
      record.insert(null);
    }
  }

  /** 小計行 */
  public class GroupItem extends Item<TradeGroup> {
    GroupItem(TradeGroup record) {
      super(record);
    }

    GsMoney getGross() {
      // The undiscounted sum of the goods rows it covers, as last stored by changed.
      return record.ctp_sales_total;
    }

    void setDiscount(int rate, GsMoney price) {
      record.ctp_discount_rate = rate;
      record.ctp_discount_price = price;
    }

    int getOrder() {
      return record.ctp_order;
    }

    void insert(int order) {
      record.ctp_trade_id = trade.f_id;
      record.ctp_order = order;
      record.insert(null);
    }
  }
}
