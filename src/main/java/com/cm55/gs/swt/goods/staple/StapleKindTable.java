/*
 * A selection table whose items are every StapleKindRecord in the session's store, each labelled
 * by stk_name.
 */
package com.cm55.gs.swt.goods.staple;

import com.cm55.gs.db.goods.StapleKindRecord;
import com.cm55.gs.swt.table.SelectTable;
import com.cm55.util.ArrayConverter;

/**
 * 定番区分を選択するためのテーブルです。
 *
 */
public class StapleKindTable extends SelectTable<StapleKindRecord> {

  public StapleKindTable(String title) {
    super(title);
  }


  @Override
  protected void loadItems() {

    StapleKindRecord.StapleKindStore stapleKindStore
      = session.getStore(StapleKindRecord.class);

    objects=stapleKindStore.findAll(null);
    // labels[i] is the name of objects[i], because conversion keeps the array order.
    labels = new ArrayConverter<StapleKindRecord, String>(String.class) {
      @Override
      public String convert(StapleKindRecord from) {return from.stk_name;}
    }.convertAll(objects);
  }

}
