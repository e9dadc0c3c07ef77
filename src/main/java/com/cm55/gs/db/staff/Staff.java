/*
 * Maps gs_staff, staff members looked up by name; the store's findByName returns the first row
 * with that exact name, so a duplicate after the first is never returned by it.
 */
package com.cm55.gs.db.staff;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 担当者（スタッフ）
 */
@Table(name="gs_staff",store=Staff.Store.class,prefix="stf",comment="担当者")
public class Staff extends DbRecord {

  /**
   * A new record starts with an empty name rather than null.
   */
  @Column(size=60,comment="名前")
  public String stf_name = "";

  public String getName() {
    return stf_name;
  }

  public static class Store extends RecordStore<Staff> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 名前の担当者。無ければnull */
    public Staff findByName(String name) {
      Staff[] found = loadWhere("stf_name=?", name);
      return found.length == 0 ? null : found[0];
    }
  }
}
