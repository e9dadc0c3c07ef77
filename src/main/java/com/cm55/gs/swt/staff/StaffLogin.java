/*
 * Resolves the operating staff member by the name in the gs.staff system property. If no one has
 * that name, a record is created and committed in a separate session, then read back through the
 * caller's store.
 */
package com.cm55.gs.swt.staff;

import org.eclipse.swt.widgets.Control;

import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.orm.DbSession;

/**
 * 操作する担当者。システムプロパティgs.staff（無ければ「担当者」）の名前の担当者で、無ければ作成する。
 */
public class StaffLogin {

  /** 担当者。作成は別のセッションでコミットし、sessionの変更には触れない */
  public static Staff getStaff(Control control, DbSession session) {
    String name = System.getProperty("gs.staff", "担当者");
    Staff.Store store = session.getStore(Staff.class);
    Staff staff = store.findByName(name);
    if (staff != null) return staff;
    // try-with-resources closes the separate session even when write or commit throws.
    try (DbSession another = session.getDatabase().openSession()) {
      staff = another.<Staff.Store>getStore(Staff.class).create();
      staff.stf_name = name;
      staff.write(null);
      another.commit(null);
    }
    // Reading by f_id through the original store gives the record as seen from the caller's
    // session.
    return store.get(staff.f_id);
  }
}
