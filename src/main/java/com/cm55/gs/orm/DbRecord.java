/*
 * Base class for persisted records. A record gets its session and fresh flag from RecordStore, and
 * write, insert and delete delegate to that session's store for the record's class.
 */
package com.cm55.gs.orm;

/**
 * レコードの基底。publicの@Columnフィールドが永続化される。
 * f_idはデータベース全体で一意で、どのテーブルのレコードかによらず{@link DbSession#getRecord(Long)}で得られる。
 * 作成は{@link RecordStore#create()}で行い、{@link #write(Object)}で書き込む。
 * senderはイベントの発生元（nullでよい）。
 */
public abstract class DbRecord {

  @Column(comment="ID")
  public Long f_id;

  /** このレコードを作成あるいは読み込んだセッション */
  DbSession session;

  /** まだデータベースに無い */
  boolean fresh;

  public DbSession getSession() {
    return session;
  }

  /** 新規なら挿入し、そうでなければ更新する */
  public void write(Object sender) {
    if (fresh) insert(sender);
    else store().update(this);
  }

  /** 挿入する */
  public void insert(Object sender) {
    store().insert(this);
  }

  /** 削除する。削除後もgetSession()は使える */
  public void delete(Object sender) {
    store().delete(this);
  }

  private RecordStore<DbRecord> store() {
    // RecordStore sets session when it creates or loads a record, so a record built with new has
    // none and fails here.
    if (session == null) throw new OrmException(getClass().getName() + " was not made by a store");
    return session.getStore(getClass());
  }
}
