/*
 * Maps gs_staple_kind, the staple categories that goods refer to. Deletion is checked against
 * GoodsRecord.Store.usesStapleKind, and the store's findAll returns the kinds sorted by stk_order.
 */
package com.cm55.gs.db.goods;

import java.util.Arrays;
import java.util.Comparator;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.OrmException;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.Criteria;

/**
 * 定番区分。商品が{@link GoodsRecord#gds_staple_kind_id}で参照する。
 */
@Table(name="gs_staple_kind", store=StapleKindRecord.StapleKindStore.class, prefix="stk", comment="定番区分")
public class StapleKindRecord extends DbRecord {

  @Column(comment="名称", size=40)
  public String stk_name;

  @Column(comment="並び順")
  public int stk_order;

  /** 商品が使用している定番区分は削除できず、OrmExceptionになる */
  @Override
  public void delete(Object sender) {
    GoodsRecord.Store goodsStore = getSession().getStore(GoodsRecord.class);
    // The check runs before super.delete, so a kind that is in use is left untouched, and the
    // exception message names it.
    if (goodsStore.usesStapleKind(f_id)) throw new OrmException("定番区分「" + stk_name + "」は商品に使用されています");
    super.delete(sender);
  }

  public static class StapleKindStore extends RecordStore<StapleKindRecord> {
    public StapleKindStore(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 全定番区分を並び順に */
    @Override
    public StapleKindRecord[] findAll(Criteria criteria) {
      StapleKindRecord[] recs = super.findAll(criteria);
      // The sort happens in memory after the criteria query. Kinds with equal stk_order keep the
      // order findAll returned, because Arrays.sort on objects is stable.
      Arrays.sort(recs, Comparator.comparingInt(r -> r.stk_order));
      return recs;
    }
  }
}
