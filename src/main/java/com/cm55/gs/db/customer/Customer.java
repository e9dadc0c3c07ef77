/*
 * Maps a customer row with code, name, group, rank, person in charge and point balances, and
 * resolves related records through its session by stored id. The sales attribute lives in a
 * separate CustomerAttr row keyed by this customer's f_id and is fetched through that table's
 * store.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.db.br.Group;
import com.cm55.gs.db.br.Person;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 顧客
 */
@Table(name="gs_customer",store=Customer.Store.class,prefix="cst",comment="顧客")
public class Customer extends DbRecord {

  @Column(comment="顧客コード")
  public int cst_code;

  @Column(size=100,comment="名称")
  public String cst_name = "";

  @Column(nullable=true,ref=Group.class,comment="グループ")
  public Long cst_group_id;

  @Column(nullable=true,ref=CustomerRank.class,comment="顧客ランク")
  public Long cst_rank_id;

  @Column(nullable=true,ref=Person.class,comment="担当者")
  public Long cst_in_charge_id;

  @Column(type=Integer.class,comment="保持ポイント")
  public GsMoney cst_points = GsMoney.ZERO;

  @Column(nullable=true,ref=Terminal.class,comment="ポイントを予約した端末")
  public Long cst_point_terminal_id;

  /**
   * Points set aside by the terminal in cst_point_terminal_id, kept apart from the cst_points
   * balance.
   */
  @Column(type=Integer.class,comment="予約したポイント")
  public GsMoney cst_reserved_points = GsMoney.ZERO;

  public String getName() {
    return cst_name;
  }

  /** 顧客ランク。無ければnull */
  public CustomerRank getRank() {
    return getSession().getById(cst_rank_id);
  }

  /** 担当者。無ければnull */
  public Person getInCharge() {
    return getSession().getById(cst_in_charge_id);
  }

  /** 販売属性。無ければnull */
  public CustomerAttr getSalesAttr() {
    return getAttr(false);
  }

  /** 属性。無い時、createなら新たに作成する（書き込まない）、そうでなければnull */
  public CustomerAttr getAttr(boolean create) {
    // With create true, an unsaved attribute carrying this f_id is returned, so the caller must
    // write it to keep it.
    CustomerAttr.Store store = getSession().getStore(CustomerAttr.class);
    return store.find(f_id, create);
  }

  public static class Store extends RecordStore<Customer> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 顧客コードの顧客。無ければnull */
    public Customer findByCode(Integer code) {
      Customer[] found = loadWhere("cst_code=?", code);
      // cst_code is not declared unique, so with several matches only the first loaded is
      // returned.
      return found.length == 0 ? null : found[0];
    }

    /** 名前にpartを含む顧客 */
    public Customer[] findByName(String part) {
      // Wraps part in % wildcards for a contains match; an empty part matches every name.
      return loadWhere("cst_name like ?", "%" + part + "%");
    }
  }
}
