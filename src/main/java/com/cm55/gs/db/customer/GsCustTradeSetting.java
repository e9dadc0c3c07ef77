/*
 * Serializable sales-trade settings with no fields of their own, loaded through Prefs by load.
 */
package com.cm55.gs.db.customer;

import java.io.Serializable;

import com.cm55.gs.db.Prefs;
import com.cm55.gs.orm.DbSession;

/**
 * 販売取引の設定。設定（Prefs）として保持する。
 */
public class GsCustTradeSetting implements Serializable {
  private static final long serialVersionUID = 1L;

  public static GsCustTradeSetting load(DbSession session) {
    return Prefs.get(session, GsCustTradeSetting.class, true);
  }
}
