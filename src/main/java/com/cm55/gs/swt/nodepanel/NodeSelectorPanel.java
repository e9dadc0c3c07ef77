/*
 * Shows a panel for choosing one node of a ClassTree: a button that opens a NodePicker popup, a
 * label with the chosen path and, optionally, a "none" checkbox. setTree must run before the
 * buttons do anything. It creates the picker, enables the controls and resets to "none". Picks and
 * "none" clicks both go through clearState or selectNode and call the overridable changed hook.
 * getSelectedNode returns null whenever the checkbox is ticked.
 */
package com.cm55.gs.swt.nodepanel;

import com.cm55.gs.db.br.ClassTree;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.select.PopupSelector;
import com.cm55.ui.PanelItem;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.CheckItem;
import com.cm55.ui.LabelItem;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.TextLabel;
import com.cm55.util.Bindable;
import com.cm55.util.EventHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * ノード選択用パネル
 */
public class NodeSelectorPanel extends BaseEditor {

  protected ClassTree tree;
  
  @Bindable public Button noneButton;
  @Bindable public Button selectButton;
  @Bindable public TextLabel descLabel;
  protected NodePicker picker;
  
  public com.cm55.gs.db.br.ClassTree.Node selectedNode;
  
  protected NodeSelectorPanel() {}
  
  public NodeSelectorPanel(boolean withNone) {
    this(null, withNone);
  }
  
  public NodeSelectorPanel(String title, boolean withNone) {
    initPanel(title, withNone);
  }
  
  protected void initPanel(String title, boolean withNone) {
    LayoutItem noneLayout = null;
    if (withNone) {
      noneLayout = new CheckItem("noneButton", "指定無し", "nothing");
    }
    panelItem = new BorderItem.Horizontal(
        noneLayout, 
        new BorderItem.Horizontal(
            new ButtonItem("selectButton", "項目選択", "selection"), 
            new LabelItem("descLabel", ""), 
            null), 
        null
    );
    if (title != null) {
      panelItem = new LabeledItem(null, title, panelItem);
    }
    panelItem = new PanelItem(this, panelItem);
  }
  
  @Override
  protected void setup() {
    
    // Until a tree is set, the buttons stay disabled because there is nothing to pick from.
    if (noneButton != null) {
      noneButton.setEnabled(tree != null);
    }
    selectButton.setEnabled(tree != null);
  }
  
  /**
   * Each call creates a new picker and discards the current selection, leaving the panel in its
   * "none" state.
   */
  public void setTree(ClassTree tree) {
    
    assert (tree != null);
    
    this.tree = tree;
    picker = new NodePicker(getShell());
    picker.setTree(tree);
    if (noneButton != null) {
      noneButton.setEnabled(true);
      noneButton.setSelection(true);
    }
    selectButton.setEnabled(true);
    clearState();
  }
  
  private final void clearState() {
    selectedNode = null;
    descLabel.setText("指定無し");
  }
  
  //------------------------------------------------------------
  
  @EventHandler
  public void nothing(SelectionEvent e) {
    // The user cannot untick the box directly. A click that unticks it just ticks it again, and
    // only picking a node clears it.
    if (!noneButton.getSelection()) {
      noneButton.setSelection(true);
      return;
    }
    final com.cm55.gs.db.br.ClassTree.Node old = selectedNode;
    clearState();
    noneButton.setSelection(true);
    descLabel.setText("指定無し");
    // changed fires only when a node was selected before, since clearState has already set
    // selectedNode to null.
    if (old != selectedNode) changed();
  }
  
  //------------------------------------------------------------
  
  @EventHandler
  public void selection(SelectionEvent e) {
    // The callback receives the picked node, or null, and selectNode handles both.
    picker.open(selectButton, SWT.BOTTOM, new PopupSelector.ItemCallback<com.cm55.gs.db.br.ClassTree.Node>() {
      @Override
      public void selected(com.cm55.gs.db.br.ClassTree.Node node) {
        selectNode(node);
      }
    });
  }
  
  //------------------------------------------------------------
  
  protected void selectNode(com.cm55.gs.db.br.ClassTree.Node node) {
    // A null pick clears the selection and checks the "none" box, if there is one.
    if (node == null) {
      final com.cm55.gs.db.br.ClassTree.Node old = selectedNode;
      clearState();
      if (noneButton != null) noneButton.setSelection(true);
      if (old != null) changed();
      return;
    }
    selectedNode = node;
    // A node with no parent is shown as the root label instead of a path.
    if (node.getParent() == null) descLabel.setText("(ルート)");
    else descLabel.setText(node.getPath("＞"));
    if (noneButton != null) noneButton.setSelection(false);
    changed();
  }
  
  //選択が変更されたことを通知する
  protected void changed() {}
  
  //------------------------------------------------------------
  
  public com.cm55.gs.db.br.ClassTree.Node getSelectedNode() {
    // A ticked "none" box takes priority over any node still held in selectedNode.
    if (noneButton != null) {
      //指定無しが選択されている場合にはnull
      if (noneButton.getSelection()) return null;
    }
    //selectedNodeは選択または未選択どちらかを示す
    return selectedNode;
  }
}
