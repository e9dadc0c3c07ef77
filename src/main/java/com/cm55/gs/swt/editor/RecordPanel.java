/*
 * Editor that loads one record of recordClass by id through the session's store and then calls
 * recordChanged.
 */
package com.cm55.gs.swt.editor;

import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.RecordStore;

/**
 * 一つのレコード（{@link #baseRecord}）を表示するエディタ。レコードが替わると{@link #recordChanged()}が呼ばれる。
 */
public abstract class RecordPanel<T extends DbRecord> extends BaseEditor {

  protected final Class<T> recordClass;

  /** 表示するレコード。無ければnull */
  protected T baseRecord;

  /** editableはレコードを編集するか */
  public RecordPanel(Class<T> recordClass, boolean editable) {
    this.recordClass = recordClass;
  }

  /** IDのレコード（nullなら無し）を表示する */
  public void setRecord(Long id) {
    // Uses session, which attach sets, so this must run after attach; recordChanged runs on every
    // call, even for the same id.
    RecordStore<T> store = session.getStore(recordClass);
    baseRecord = store.get(id);
    recordChanged();
  }

  /** baseRecordが替わった */
  protected abstract void recordChanged();
}
