/*
 * A named group such as a company, with an optional reading. Individuals join it through
 * GroupMember, and its name and reading feed SearchIndex.
 */
package com.cm55.gs.db.br;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * グループ（会社等）。個人がそのメンバーになる。
 */
@Table(name="br_group",store=Group.Store.class,prefix="grp",comment="グループ")
public class Group extends DbRecord implements SearchIndex.Source {

  @Column(size=100,comment="名称")
  public String grp_name = "";

  @Column(size=100,nullable=true,comment="読み")
  public String grp_yomi;

  @Override
  public String[] getSearchTexts() {
    // The reading may be null; SearchIndex.rebuild skips null texts.
    return new String[] { grp_name, grp_yomi };
  }

  public static class Store extends RecordStore<Group> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
