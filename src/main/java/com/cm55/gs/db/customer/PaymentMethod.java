/*
 * Maps a payment method with name, reading and Type. The Store lists methods, optionally without
 * cash. It also finds the first method of a type, and when none exists it creates and commits one
 * in a separate session, so the current session's pending work is not committed with it.
 */
package com.cm55.gs.db.customer;

import java.util.ArrayList;
import java.util.List;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 顧客からの入金の支払方法
 */
@Table(name="gs_payment_method",store=PaymentMethod.Store.class,prefix="cpm",comment="支払方法")
public class PaymentMethod extends DbRecord {

  /** 種類。現金とポイントは一つずつあり、無ければ作成される */
  public enum Type {
    CASH("現金"), POINTS("ポイント"), OTHER("その他"), BANK("銀行振込");

    /**
     * Used as both name and reading when getByType creates a method.
     */
    final String label;

    Type(String label) {
      this.label = label;
    }
  }

  @Column(size=40,comment="名称")
  public String cpm_name = "";

  @Column(size=40,comment="読み")
  public String cpm_yomi = "";

  @Column(comment="種類")
  public Type cpm_type = Type.OTHER;

  public Type getType() {
    return cpm_type;
  }

  public boolean is(Type type) {
    return cpm_type == type;
  }

  public static class Store extends RecordStore<PaymentMethod> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 全ての支払方法。nonCashなら現金を除く */
    public PaymentMethod[] getAll(boolean nonCash) {
      List<PaymentMethod> list = new ArrayList<>();
      // Only CASH methods are dropped, and only when nonCash is true.
      for (PaymentMethod method: findAll(null)) if (!nonCash || !method.is(Type.CASH)) list.add(method);
      return list.toArray(new PaymentMethod[0]);
    }

    /** その種類の最初の支払方法。無ければ別のセッションで作成してコミットする */
    public PaymentMethod getByType(Type type) {
      PaymentMethod[] found = loadWhere("cpm_type=?", type);
      if (found.length > 0) return found[0];
      // Try-with-resources closes the extra session; get reloads the committed row so the result
      // belongs to this session.
      try (DbSession another = session.getDatabase().openSession()) {
        PaymentMethod method = another.<Store>getStore(PaymentMethod.class).create();
        method.cpm_name = method.cpm_yomi = type.label;
        method.cpm_type = type;
        method.write(null);
        another.commit(null);
        return get(method.f_id);
      }
    }
  }
}
