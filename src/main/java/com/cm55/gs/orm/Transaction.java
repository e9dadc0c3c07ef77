/*
 * Wraps one unit of work on a DbSession and ends it at most once: the first commit or rollback is
 * passed to the session, and any later call does nothing.
 */
package com.cm55.gs.orm;

/**
 * トランザクション。commitの後のrollbackは何もしないので、finallyでrollbackを呼べばよい。
 * <pre>
 * Transaction tx = session.beginTransaction();
 * try { ...; tx.commit(); } finally { tx.rollback(); }
 * </pre>
 */
public class Transaction {
  private final DbSession session;
  private boolean done;

  Transaction(DbSession session) {
    this.session = session;
  }

  public void commit() {
    if (done) return;
    // done is set only after the call returns, so if commit throws, the rollback in finally still
    // runs.
    session.commit(null);
    done = true;
  }

  public void rollback() {
    if (done) return;
    session.rollback();
    done = true;
  }
}
