/*
 * A record holding a postal code, one address line and a phone number, each nullable and
 * size-limited in its column, with a plain store.
 */
package com.cm55.gs.db.br;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 所在地。住所、郵便番号、電話番号。
 */
@Table(name="br_location",store=Location.Store.class,prefix="loc",comment="所在地")
public class Location extends DbRecord {

  @Column(size=10,nullable=true,comment="郵便番号")
  public String loc_zip_code;

  @Column(size=200,nullable=true,comment="住所")
  public String loc_address1;

  @Column(size=20,nullable=true,comment="電話番号")
  public String loc_phone;

  public static class Store extends RecordStore<Location> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
