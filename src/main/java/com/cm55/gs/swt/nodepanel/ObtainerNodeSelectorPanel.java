/*
 * Extends NodeSelectorPanel so that a TreeEditorPanel, fed by a ClassTree.Obtainer, sits above the
 * select button and label. When the editor reports a changed tree, setTree replaces the tree used
 * for picking and resets the selection to "none". The constructor sets the obtainer before
 * building the layout because initPanel needs it.
 */
package com.cm55.gs.swt.nodepanel;

import com.cm55.gs.db.br.ClassTree;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.PanelItem;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.CheckItem;
import com.cm55.ui.layout.ItemWrapper;
import com.cm55.ui.LabelItem;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.VerticalLayout;
import com.cm55.util.EventHandler;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

public class ObtainerNodeSelectorPanel extends NodeSelectorPanel {

  private final static Logger log = LoggerFactory.getLogger(ObtainerNodeSelectorPanel.class);
  
  private ClassTree.Obtainer obtainer;
  private TreeEditorPanel treeEditor;
  
  /**
   * Uses the protected no-argument constructor, which builds nothing. The obtainer is set first
   * and initPanel is called afterwards. With the two-argument parent constructor, initPanel would
   * run while obtainer was still null.
   */
  public ObtainerNodeSelectorPanel(String title, boolean withNone, ClassTree.Obtainer obtainer) {
    this.obtainer = obtainer;
    initPanel(title, withNone);
  }

  @Override
  protected void initPanel(String title, boolean withNone) {
    
    // The editor is added as a child before its layout item goes into this panel's layout.
    treeEditor = new TreeEditorPanel(obtainer);
    addChild(treeEditor);
    
    LayoutItem noneLayout = null;
    if (withNone) {
      // The checkbox keeps the "noneButton" name and "nothing" handler, so the parent's binding
      // and handlers still apply.
      noneLayout = new ItemWrapper(
          new CheckItem("noneButton", "指定無し", "nothing"));
    }
    
    panelItem = new BorderItem.Horizontal(
        noneLayout, 
        new VerticalLayout(new LayoutItem[] {
            treeEditor.getLayoutItem(),
            new BorderItem.Horizontal(
                new ButtonItem("selectButton", "項目選択", "selection"), 
                new LabelItem("descLabel", ""), 
                null)}), 
        null
    );
    if (title != null) {
      panelItem = new LabeledItem(null, title, panelItem);
    }
    panelItem = new PanelItem(this, panelItem);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void setup() {
    if (log.isTraceEnabled()) {
      log.trace("setup");
      for (final BaseEditor child: children) {
        log.trace("child " + child);
      }
    }
    // The parent's setup enables or disables the buttons by whether a tree is already set.
    super.setup();
    
    //ツリーが変更されたらこの通知を受領する
    treeEditor.addListener(TreeEditorPanel.TreeChangedEvent.class, new Object() {
      @EventHandler
      public void processEvent(TreeEditorPanel.TreeChangedEvent evt) { //更新
        setTree(evt.tree);
      }
    });
 }
}
