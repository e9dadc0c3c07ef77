package com.cm55.gs.swt;

import org.eclipse.swt.widgets.Control;

import com.cm55.gs.orm.DbSession;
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
}
