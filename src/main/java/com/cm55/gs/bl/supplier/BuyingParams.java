/*
 * Parameter types for opening the buying dialog; GroupParam carries a stored buying group.
 */
package com.cm55.gs.bl.supplier;

import com.cm55.gs.db.supplier.BuyingGroupRecord;

/**
 * 仕入ダイアログに何を開くかの指定。
 */
public abstract class BuyingParams {

  /** 登録済みの一つの仕入 */
  public static class GroupParam extends BuyingParams {
    public final BuyingGroupRecord group;

    public GroupParam(BuyingGroupRecord group) {
      this.group = group;
    }
  }
}
