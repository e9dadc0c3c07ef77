/*
 * Routes the base menu's new, rename and delete hooks to three overridable factory methods, which
 * by default return the stock actions. A subclass can replace any one entry without touching the
 * others.
 */
package com.cm55.gs.swt.goods;

import com.cm55.gs.swt.nodepanel.NodeContextMenu;

/**
 * 商品分類ツリーのメニュー。新規・編集・削除の項目をサブクラスが差し替えられる。
 */
public class GoodsTreeDelegate extends NodeContextMenu {

  @Override
  protected Object createNewItemAction() {
    return createNewItem();
  }

  @Override
  protected Object createRenameAction() {
    return createEditItem();
  }

  @Override
  protected Object createDeleteAction() {
    return createDeleteItem();
  }

  protected Object createNewItem() {
    return new NewItemAction();
  }

  protected Object createEditItem() {
    return new RenameItemAction();
  }

  protected Object createDeleteItem() {
    return new DeleteItemAction();
  }
}
