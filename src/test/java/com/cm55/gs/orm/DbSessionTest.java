/*
 * Checks DbSession basics on a fresh in-memory H2 database: ids drawn from one sequence shared by
 * all tables, record lookup, transactions, and raw SQL with parameters.
 */
package com.cm55.gs.orm;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.payment.PayCause;
import com.cm55.gs.db.payment.PaySchedule;
import com.cm55.util.EDate;

class DbSessionTest {

  DbSession session = new Database("jdbc:h2:mem:orm" + System.nanoTime() + ";DB_CLOSE_DELAY=-1").openSession();
  PayCause.PayCauseStore causes = session.getStore(PayCause.class);

  @AfterEach
  void close() {
    session.close();
  }

  @Test
  void tablesOfAllRecordsAndOneIdSequence() {
    // allMappings called from any one record class includes the mappings of other classes, here
    // PaySchedule.
    assertTrue(TableMapping.forClass(Trace.class).allMappings().contains(TableMapping.forClass(PaySchedule.class)));
    Trace.TraceStore traces = session.getStore(Trace.class);
    Trace trace = traces.create();
    trace.write(null);
    PayCause cause = causes.getOrCreateBySystem(7);
    assertNotEquals(trace.f_id, cause.f_id);
    // getRecord returns the very instance the session already holds, and null for an unknown id or
    // for null.
    assertSame(cause, session.getRecord(cause.f_id));
    assertEquals(trace.f_id, session.<Trace>getById(trace.f_id).f_id);
    assertNull(session.getRecord(-1L));
    assertNull(session.getRecord(null));
  }

  @Test
  void transactionRollsBackOnlyWhenNotCommitted() {
    Transaction tx = session.beginTransaction();
    Long kept = causes.getOrCreateBySystem(1).f_id;
    tx.commit();
    // A rollback after commit leaves the committed cause in place, while a rollback before commit
    // discards code 2.
    tx.rollback();
    tx = session.beginTransaction();
    Long lost = causes.getOrCreateBySystem(2).f_id;
    tx.rollback();
    assertNotNull(causes.get(kept));
    assertNull(causes.get(lost));
  }

  @Test
  void sqlWithParametersAndZeroBasedResults() {
    PayCause cause = causes.getOrCreateBySystem(3);
    // execute returns the update count, which is 0 when no row matches.
    assertEquals(1, session.execute("update gs_pay_cause set pyc_name=? where pyc_system=?", "X", 3));
    assertEquals(0, session.execute("update gs_pay_schedule set psc_payed_date=?", new EDate(2024, 1, 2)));
    try (QueryResult qr = session.query("select pyc_name, f_id from gs_pay_cause")) {
      assertTrue(qr.next());
      // QueryResult columns are counted from 0.
      assertEquals("X", qr.getString(0));
      assertEquals(cause.f_id, qr.getObject(1));
      assertFalse(qr.next());
    }
    assertArrayEquals(new Long[] { cause.f_id }, session.selectValues(Long.class, "select f_id from gs_pay_cause"));
    PayCause unnamed = causes.create();
    // A cause written without a name fails with OrmException.
    assertThrows(OrmException.class, () -> unnamed.write(null));
  }
}
