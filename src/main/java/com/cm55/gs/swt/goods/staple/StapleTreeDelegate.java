/*
 * Tree delegate for staple goods. It overrides the new, edit and delete context-menu items with
 * ItemAction objects titled "新規項目", "項目編集" and "項目削除". Running any of them shows the same fixed
 * message dialog on the owning panel's shell.
 */
package com.cm55.gs.swt.goods.staple;

import com.cm55.ui.Dialogs;
import com.cm55.gs.swt.nodepanel.NodeContextMenu;
import com.cm55.gs.swt.goods.GoodsTreeDelegate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Delegateクラス
 */
public class StapleTreeDelegate extends GoodsTreeDelegate {
  private static final Log log = LogFactory.getLog(StapleTreeDelegate.class);
  
  public StapleTreeDelegate() {
    
    if (log.isTraceEnabled()) log.trace("StapleTreeDelegate");
  }

  @Override
  protected Object createNewItem() {
    return new ItemAction("新規項目");
  }
  
  @Override
  protected Object createEditItem() {
    return new ItemAction("項目編集");
  }

  @Override
  protected Object createDeleteItem() {
    return new ItemAction("項目削除");
  }
  
  /**
   * Menu action that passes its title to NodeMenuAction. run opens a message dialog on the shell
   * of the panel the menu belongs to.
   */
  protected static class ItemAction extends NodeContextMenu.NodeMenuAction {

    public ItemAction(String title) {
      super(title);
    }

    public void run() {
      Dialogs.showMessage(getPanel().getShell(), "仕様変更中：この機能は未作成です");
    }
    
  }
  
}
