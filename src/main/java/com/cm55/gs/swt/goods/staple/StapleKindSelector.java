/*
 * A popup selector listing every StapleKindRecord from the session's store by stk_name, loaded
 * once when it is constructed.
 */
package com.cm55.gs.swt.goods.staple;

import com.cm55.gs.db.goods.StapleKindRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.select.PopupSelector;
import com.cm55.util.ArrayConverter;

import org.eclipse.swt.widgets.Shell;

public class StapleKindSelector extends PopupSelector<StapleKindRecord> {

  public StapleKindSelector(Shell parent, DbSession session) {
    super(parent);
    StapleKindRecord.StapleKindStore stapleKindStore
      = session.getStore(StapleKindRecord.class);
    // The names are converted in the same index order, so each label lines up with its record when
    // both arrays are passed to setItems.
    StapleKindRecord[] stapleKinds = stapleKindStore.findAll(null);
    String[] names = new ArrayConverter<StapleKindRecord, String>(String.class) {
      @Override
      protected String convert(StapleKindRecord from) {
        return from.stk_name;
      }
    }.convertAll(stapleKinds);
    setItems(getListControl(), stapleKinds, names);
  }
  
}
