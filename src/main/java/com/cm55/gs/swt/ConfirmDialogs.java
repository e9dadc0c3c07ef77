/*
 * Static confirmations shown through the Dialogs helper. confirmEdit asks a yes/no question that
 * names the record type by its @Table comment, or by the simple class name when that comment is
 * missing or empty. confirmRecord and confirmAll reload each record by f_id from the session's
 * store and compare its @Column public fields with the stored copy. They warn and return false at
 * the first record that is missing or differs.
 */
package com.cm55.gs.swt;

import java.lang.reflect.Field;
import java.util.Objects;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.ui.Dialogs;

/**
 * 操作の前に利用者に確かめるダイアログ。
 */
public class ConfirmDialogs {

  /** recordClassのレコード（@Tableのcommentの名前）を編集してよいかを確かめる。「はい」ならtrue */
  public static boolean confirmEdit(Control control, DbSession session, Class<?> recordClass) {
    Table table = recordClass.getAnnotation(Table.class);
    String name = table == null || table.comment().isEmpty() ? recordClass.getSimpleName() : table.comment();
    return Dialogs.confirm(control.getShell(), name + "を編集します。よろしいですか？");
  }

  /** レコードが読まれた後に他で変更されていないかを確かめる。変更や削除されていれば知らせてfalse */
  public static boolean confirmRecord(Shell shell, DbRecord record) {
    return confirmAll(shell, record.getSession(), new DbRecord[] { record });
  }

  /** 全てのレコードについて{@link #confirmRecord}と同じ */
  public static boolean confirmAll(Shell shell, DbSession session, DbRecord[] records) {
    for (DbRecord rec: records) {
      RecordStore<?> store = session.getStore(rec.getClass());
      DbRecord stored = store.get(rec.f_id);
      // A null from the store means the record is gone. The loop stops at the first such record,
      // so later records are not checked.
      if (stored == null || !sameColumns(rec, stored)) {
        Dialogs.warn(shell, "他で変更されています。\n画面を更新してからやり直してください");
        return false;
      }
    }
    return true;
  }

  /**
   * sessionのコミットを知らせる。確かめは保存された値との比較によるので、コミットで解くものは無い
   */
  public static void notifyCommit(Shell shell, DbSession session) {
  }

  private static boolean sameColumns(DbRecord a, DbRecord b) {
    try {
      // getFields returns only public fields, inherited ones included, so only public @Column
      // fields take part. deepEquals compares arrays element by element.
      for (Field f: a.getClass().getFields()) {
        if (f.isAnnotationPresent(Column.class) && !Objects.deepEquals(f.get(a), f.get(b))) return false;
      }
    } catch (IllegalAccessException ex) {
      // Wrapped in an unchecked exception so callers need no throws clause.
      throw new IllegalStateException(ex);
    }
    return true;
  }
}
