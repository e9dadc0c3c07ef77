/*
 * Maps the gs_trade_setting table, prefixed tst, to a record class that declares no columns of its
 * own, and registers Store as its record store.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 販売取引の設定のレコード
 */
@Table(name="gs_trade_setting",store=TradeSetting.Store.class,prefix="tst",comment="販売設定")
public class TradeSetting extends DbRecord {

  public static class Store extends RecordStore<TradeSetting> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
