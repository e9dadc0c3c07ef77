/*
 * Links one Person to one Group with a title that defaults to empty. findByGroup loads every
 * membership row for a group id, and getPerson resolves the person through the session.
 */
package com.cm55.gs.db.br;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * グループのメンバーである個人と、その肩書
 */
@Table(name="br_group_member",store=GroupMember.Store.class,prefix="grm",comment="グループメンバー")
public class GroupMember extends DbRecord {

  @Column(ref=Group.class,comment="グループ")
  public Long grm_group_id;

  @Column(ref=Person.class,comment="個人")
  public Long grm_person_id;

  @Column(size=60,comment="肩書")
  public String grm_title = "";

  public Person getPerson() {
    return getSession().getById(grm_person_id);
  }

  public static class Store extends RecordStore<GroupMember> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    public GroupMember[] findByGroup(Long groupId) {
      return loadWhere("grm_group_id=?", groupId);
    }
  }
}
