/*
 * Builds the right-click menu for the node tree in a NodePanel and defines the actions it holds.
 * getMenu builds the menu once and caches it. It offers the full action set when the panel is
 * editable at that first call, and only the view actions otherwise. Each action subclass records
 * the tree node under the mouse in handleMouseEvent, uses it in updateState to enable itself, and
 * then calls the owning panel in run. Subclasses can swap the edit actions by overriding the
 * create methods.
 */
package com.cm55.gs.swt.nodepanel;

import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.popup.ControlAction;

import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class NodeContextMenu {
  
  protected NodePanel nodePanel;
  
  protected void open() {}
  protected void close() {}
  
  public Image getImage(Object eo) {//TODO いまんとこ何もせず
      return null;
  }
    
  /**
   * The menu is built on the first call only, so a later change to nodePanel.editable does not
   * alter the items shown. The edit items come from the overridable create methods rather than
   * direct construction.
   */
  public NodeMenuManager getMenu() {
    if (menuManager == null) {
      if (nodePanel.editable) { //全機能
        menuManager = new NodeMenuManager(new Object[] {
            new ExpandAllAction(),
            new CollapseAllAction(), 
            new PrintTreeAction(), 
            new Separator(),
            createNewItemAction(),
            createRenameAction(),
            createDeleteAction()});
      } else { //閲覧のみ
        menuManager = new NodeMenuManager(new Object[] {
            new ExpandAllAction(),
            new CollapseAllAction(),
            new PrintTreeAction()
        });
      }
    }
    return menuManager;
  }
  /**
   * Stays null until getMenu runs, and is then reused on every later call.
   */
  protected NodeMenuManager menuManager;
  
  /**
   * ツリーにアクションを設定するためのクラス
   */
  public static class NodeMenuAction extends ControlAction {

    /**
     * 動作時に選択されたアイテム
     */
    protected com.cm55.gs.db.br.ClassTree.Node selectedNode;
    
    public NodeMenuAction(String label) {
      super(label);
    }
    
    @Override
    protected void handleMouseEvent(MouseEvent e) {
      // Finds the item at the mouse position. An empty area sets selectedNode to null, so
      // selection-dependent actions disable themselves. onAfterSelect runs in both cases.
      Tree tree = (Tree)control;
      TreeItem item = tree.getItem(new Point(e.x, e.y));
      if (item == null) {
        selectedNode = null;
        onAfterSelect();
        return;
      }
      // Assumes every item's data is a ClassTree.Node, because the cast fails for any other
      // object.
      selectedNode = (com.cm55.gs.db.br.ClassTree.Node)item.getData();
      onAfterSelect();
    }
 
    protected void onAfterSelect() {} 
    
    /**
     * Reaches the panel through the enclosing menu's owner field, so that field must be set before
     * any action runs.
     */
    protected NodePanel getPanel() { return owner.nodePanel; }
    protected Shell getShell() {
      return getPanel().getShell();
    }
    protected DbSession getSession() {
      return getPanel().getSession();
    }
    
    protected NodeContextMenu owner;
  }
  
  /**
   * ツリーにアクションを設定するためのクラス
   */
  public static class ExpandAllAction extends NodeMenuAction {
    
    public ExpandAllAction() { super("すべて開く"); }
    
    @Override
    public void run() {
      getPanel().expandAll();
    }
  }

  /**
   * ツリーにアクションを設定するためのクラス
   */
  public static class CollapseAllAction extends NodeMenuAction {
    
    public CollapseAllAction() { super("すべて閉じる"); }
    
    @Override
    public void run() {
      getPanel().collapseAll();
    }
  }

  /**
   * ツリーにアクションを設定するためのクラス
   */
  public static class PrintTreeAction extends NodeMenuAction {
    
    public PrintTreeAction() { super("木構造を印刷"); }
    
    @Override
    protected void updateState() {
      // Printing needs a starting node, so a click on empty space disables this action.
      setEnabled(selectedNode!=null);
    }
    
    @Override
    public void run() {
      final com.cm55.gs.print.PrintBook printBook = new com.cm55.gs.print.PrintBook();
      // The title is the tree's name, and the header holds the node's full path joined with "＞".
      printBook.setTitle(selectedNode.getTree().getName()+" 木構造");
      printBook.setHeaders(new com.cm55.gs.print.PrintHeader[] { new com.cm55.gs.print.PrintHeader(selectedNode.getFullPath("＞")+" 以下", -100, com.cm55.gs.print.PrintHeader.LEFT) });
      new Object() {
        void printChildren(final String indent, final com.cm55.gs.db.br.ClassTree.Node node) {
          for (final com.cm55.gs.db.br.ClassTree.Node child:node.getChildren()) {
            final com.cm55.gs.print.PrintRow row = printBook.addRow();
            // Each row is the indent, the child's level, a dot and its name. Each deeper level
            // adds two ideographic spaces, so a grandchild row starts with two spaces and a
            // great-grandchild row with four. Rows follow depth-first order beneath the clicked
            // node, which itself gets no row.
            row.addCell().setValue(indent + child.getLevel()+ "." + child.getName());
            printChildren(indent + "\u3000\u3000", child);
          }
        }
      }.printChildren("", selectedNode);
      com.cm55.gs.swt.preview.PrintPreview.show(getPanel().getShell(), "", new com.cm55.gs.print.PrintBook[] { printBook });
    }
  }

  protected Object createNewItemAction() {
    return new NewItemAction();
  }
  
  public static class NewItemAction extends NodeMenuAction {
    
    public NewItemAction() { super("新規項目"); }
    
    @Override
    protected void updateState() {
      setEnabled(selectedNode != null);
    }
    
    @Override
    public void run() {
      getPanel().createItem(selectedNode);
    }
  }
  
  protected Object createRenameAction() {
    return new RenameItemAction();
  }
  
  public static class RenameItemAction extends NodeMenuAction {
    
    public RenameItemAction() { super("名称変更"); }
    
    @Override
    protected void updateState() {
      final com.cm55.gs.db.br.ClassTree.Node node = selectedNode;
      setEnabled(node != null);
      if (node == null) return;
      // The label changes with the node: one text for a root node and another for an ordinary
      // item.
      if (node.isRoot()) setText("分類名称変更");
      else setText("項目名称変更");
    }
    
    @Override
    public void run() {
      getPanel().renameItem(selectedNode);
    }
  }
  
  protected Object createDeleteAction() {
    return new DeleteItemAction();
  }
  
  public static class DeleteItemAction extends NodeMenuAction {
    
    public DeleteItemAction() { super("項目削除"); }
    protected DeleteItemAction(String label) { super(label); }
    
    @Override
    protected void updateState() {
      // A right-click on empty space disables delete even when the panel still has a selection.
      if (selectedNode == null) {
        setEnabled(false); return;
      }
      // Deletion acts on the panel's whole selection, not only the clicked node. A single root
      // node cannot be deleted. With two or more nodes selected the action stays enabled, even if
      // a root is among them.
      final com.cm55.gs.db.br.ClassTree.Node[] nodes = getPanel().getSelectedNodes();
      switch(nodes.length) {
      case 0:
        setEnabled(false);
        break;
      case 1:
        //ルートノードは削除できない
        setEnabled(!nodes[0].isRoot());
        break;
      default:
        setEnabled(true);
        break;
      }
    }
    
    @Override
    public void run() {
      getPanel().deleteSelected();
    }
  }
  

}
