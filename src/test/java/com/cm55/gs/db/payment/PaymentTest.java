/*
 * Checks the payment records on a fresh in-memory H2 database for each test. The tests cover pay
 * causes created once per system code, pay schedules for suppliers, payee entries and pay tables
 * rendered as text, and slots ordered and priced by who bears the fee. They also cover deleting a
 * pay table with its slots, first as a dry run and then for real. Helpers create records through
 * the session's stores and write them; tests commit where a later read or deletion needs stored
 * data.
 */
package com.cm55.gs.db.payment;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.supplier.Supplier;
import com.cm55.gs.db.supplier.payment.SupplierPayment;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.util.EDate;

class PaymentTest {

  DbSession session = new Database("jdbc:h2:mem:payment" + System.nanoTime() + ";DB_CLOSE_DELAY=-1").openSession();

  @AfterEach
  void close() {
    session.close();
  }

  <T extends DbRecord> T create(Class<T> cls) {
    RecordStore<T> store = session.getStore(cls);
    return store.create();
  }

  Customer customer() {
    Customer c = create(Customer.class);
    c.write(null);
    return c;
  }

  PayMethod method(String name, int fee) {
    PayMethod m = create(PayMethod.class);
    m.pmd_name = name;
    m.pmd_std_tr_fee = new GsMoney(fee);
    m.write(null);
    return m;
  }

  @Test
  void causeIsCreatedOnceBySystemCode() {
    PayCause.PayCauseStore store = session.getStore(PayCause.class);
    // getOrCreateBySystem returns the stored cause for a code and creates it on the first call. A
    // second call for 0 gives the same id, and code 1 adds a second record, so two exist.
    PayCause first = store.getOrCreateBySystem(0);
    session.commit(null);
    assertEquals("請求書", first.pyc_name);
    assertEquals(first.f_id, store.getOrCreateBySystem(0).f_id);
    assertNotEquals(first.f_id, store.getOrCreateBySystem(1).f_id);
    assertEquals(2, store.findAll(null).length);
  }

  @Test
  void scheduleForSupplierAndItsLinks() {
    Customer customer = customer();
    Supplier supplier = create(Supplier.class);
    supplier.sup_customer_id = customer.f_id;
    supplier.write(null);
    PaySchedule.PayScheduleStore store = session.getStore(PaySchedule.class);
    // createForSupplier takes the customer from the supplier's sup_customer_id, uses system cause
    // 0 with the given amount and date, and leaves the slot and paid date empty.
    PaySchedule written = store.createForSupplier(supplier, new GsMoney(5000), new EDate(2024, 3, 31));
    session.commit(null);
    PaySchedule sched = store.get(written.f_id);
    assertEquals(customer.f_id, sched.getCustomer().f_id);
    assertEquals(Integer.valueOf(0), sched.getPayCause().pyc_system);
    assertEquals(new GsMoney(5000), sched.psc_pay_amount);
    assertEquals(new EDate(2024, 3, 31), sched.psc_scheduled_date);
    assertNull(sched.psc_pay_slot_id);
    assertNull(sched.psc_payed_date);
    assertNull(sched.getSupplierPayment());
    SupplierPayment sp = create(SupplierPayment.class);
    sp.sdn_pay_schedule_id = sched.f_id;
    sp.write(null);
    // getSupplierPayment finds the payment pointing at the schedule as soon as it is written,
    // without committing first.
    assertEquals(sp.f_id, sched.getSupplierPayment().f_id);
  }

  @Test
  void payToByPriorityAndTexts() {
    Customer customer = customer();
    Customer other = customer();
    PayMethod bank = method("振込", 440), cash = method("現金", 0);
    PayTo[] made = new PayTo[3];
    // The pyt_number values are 3, 1 and 2. The first two entries belong to customer and the third
    // to other; entry 1 pays in cash, the others by transfer, and only entry 0 bears the fee.
    int[] numbers = { 3, 1, 2 };
    for (int i = 0; i < 3; i++) {
      made[i] = create(PayTo.class);
      made[i].pyt_customer_id = i < 2 ? customer.f_id : other.f_id;
      made[i].pyt_method_id = i == 1 ? cash.f_id : bank.f_id;
      made[i].pyt_account = "口座" + i;
      made[i].pyt_number = numbers[i];
      made[i].pyt_incur_tr_fee = i == 0;
      made[i].write(null);
    }
    PayTo.PayToStore store = session.getStore(PayTo.class);
    PayTo[] found = store.findByCustomer(customer.f_id);
    // findByCustomer returns the customer's entries by ascending pyt_number, so number 1 (made[1])
    // comes before number 3 (made[0]).
    assertEquals(Arrays.asList(made[1].f_id, made[0].f_id), Arrays.asList(found[0].f_id, found[1].f_id));
    // With a zero standard fee the text shows neither a fee nor who bears it; with a fee of 440 it
    // adds the fee and whether we or the other side bear it.
    assertEquals("現金　口座1", found[0].toString());
    assertEquals("振込　標準440円　口座0　自社負担", found[1].toString());
    assertEquals("振込　標準440円　口座2　相手負担", store.findByCustomer(other.f_id)[0].toString());
    assertEquals(customer.f_id, found[0].getCustomer().f_id);

    PayTable table = table(bank);
    // The required amount is 10000 plus the 440 we bear, giving 10440.
    assertEquals("　送金額：10000　消込額：10000　先方負担：0　自社負担：440　必要額：10440", table.toString());
    assertNull(table.getSourceBank());
  }

  PayTable table(PayMethod method) {
    Trace trace = create(Trace.class);
    trace.write(null);
    PayTable table = create(PayTable.class);
    table.ptb_trace_id = trace.f_id;
    table.ptb_method_id = method.f_id;
    table.ptb_total_pay = new GsMoney(10000);
    table.ptb_total_price = new GsMoney(10000);
    table.ptb_cust_fee_total = GsMoney.ZERO;
    table.ptb_self_fee_total = new GsMoney(440);
    table.ptb_pay_date = new EDate(2024, 4, 10);
    table.write(null);
    return table;
  }

  PaySlot slot(PayTable table, Customer customer, int order, boolean weBear) {
    PaySlot slot = create(PaySlot.class);
    slot.psl_pay_table_id = table.f_id;
    slot.psl_customer_id = customer.f_id;
    slot.psl_price = new GsMoney(10000);
    slot.psl_transfer_fee = new GsMoney(440);
    slot.psl_incur_tr_fee = weBear;
    slot.psl_sort_order = order;
    slot.write(null);
    return slot;
  }

  @Test
  void slotsBySortOrderAndRequiredAmount() {
    Customer customer = customer();
    PayTable table = table(method("振込", 440));
    PaySlot late = slot(table, customer, 2, true), early = slot(table, customer, 1, false);
    PaySlot.PaySlotStore store = session.getStore(PaySlot.class);
    PaySlot[] found = store.findByTable(table);
    assertEquals(Arrays.asList(early.f_id, late.f_id), Arrays.asList(found[0].f_id, found[1].f_id));
    // Slot 1 has psl_incur_tr_fee false, so the fee comes off: 10000 − 440 = 9560. Slot 2 bears
    // the fee and needs the full 10000.
    assertEquals(new GsMoney(9560), found[0].getRequiredAmount());
    assertEquals(new GsMoney(10000), found[1].getRequiredAmount());
    PayTable.PayTableStore tableStore = session.getStore(PayTable.class);
    // findByMethod takes the method record, so the table's method id is first resolved through the
    // session.
    assertEquals(table.f_id, tableStore.findByMethod((PayMethod)session.getRecord(table.ptb_method_id))[0].f_id);
  }

  @Test
  void deleteTableDryRunThenReal() {
    Customer customer = customer();
    PayTable table = table(method("振込", 440));
    Long traceId = table.getTrace().f_id;
    PaySlot slot = slot(table, customer, 1, true);
    PaySchedule.PayScheduleStore schedStore = session.getStore(PaySchedule.class);
    PaySchedule sched = schedStore.create();
    sched.psc_customer_id = customer.f_id;
    sched.psc_pay_cause_id = ((PayCause.PayCauseStore)session.getStore(PayCause.class)).getOrCreateBySystem(0).f_id;
    sched.psc_pay_amount = new GsMoney(10000);
    sched.psc_scheduled_date = new EDate(2024, 4, 10);
    sched.psc_pay_slot_id = slot.f_id;
    sched.write(null);
    session.commit(null);

    Set<Long> expected = Set.of(sched.f_id, slot.f_id, table.f_id, traceId);
    // Dry runs report ids without changing any data. Deleting the slot covers the slot and its
    // schedule; deleting the table adds the table and its trace.
    assertEquals(Set.of(sched.f_id, slot.f_id), slot.deleteSlot(null, false));
    assertEquals(expected, table.deleteTable(null, false));
    for (Long id: expected) assertNotNull(session.getRecord(id));
    assertEquals(slot.f_id, schedStore.get(sched.f_id).psc_pay_slot_id);

    assertEquals(expected, table.deleteTable(null, true));
    session.commit(null);
    // The real delete removes the slot, table and trace but keeps the schedule, clearing its
    // psc_pay_slot_id.
    assertNull(schedStore.get(sched.f_id).psc_pay_slot_id);
    for (Long id: Set.of(slot.f_id, table.f_id, traceId)) assertNull(session.getRecord(id));
  }
}
