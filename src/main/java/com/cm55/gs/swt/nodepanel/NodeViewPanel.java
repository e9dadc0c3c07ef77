/*
 * Stacks a TreeEditorPanel above a given NodePanel and connects the two. When the editor reports a
 * tree change, the new tree is passed to the NodePanel. When the NodePanel reports a selection, a
 * SelectedNodeEvent is re-fired, holding a node only when exactly one node is selected. setup
 * wires these listeners, so the children must already be added, as the constructor does.
 */
package com.cm55.gs.swt.nodepanel;

import com.cm55.gs.db.br.ClassTree;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.PanelItem;
import com.cm55.ui.BorderItem;
import com.cm55.util.EventHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NodeViewPanel extends BaseEditor {

  private final static Log log = LogFactory.getLog(NodeViewPanel.class);

  private TreeEditorPanel treeEditor;

  protected NodePanel nodePanel;

  /**
   * TreeEditorPanelとNodePanelを組み合わせたパネル。
   */
  public NodeViewPanel(NodePanel nodePanel, ClassTree.Obtainer viewTrees) {
    initPanels(nodePanel, viewTrees);
  }

  /**
   * パネルを初期化する。
   */
  protected void initPanels(NodePanel nodePanel, ClassTree.Obtainer viewTrees) {
    // Both children are registered with addChild before the layout uses their layout items.
    this.treeEditor = new TreeEditorPanel(viewTrees);
    addChild(treeEditor);
    this.nodePanel = nodePanel;
    addChild(nodePanel);
    panelItem = new PanelItem(this, new BorderItem.Vertical(treeEditor.getLayoutItem(), nodePanel.getLayoutItem(), null));
  }

  /**
   * session連携用メソッド
   */
  @Override
  protected void setup() {

    //TreeEditorPanelからの、ツリーが変更された旨の通知に対処する。
    //そのツリー構造を現在選択中のツリー構造と取り替えるのみである。
    treeEditor.addListener(TreeEditorPanel.TreeChangedEvent.class, new Object() {
      @EventHandler
      public void processEvent(TreeEditorPanel.TreeChangedEvent event) {
        nodePanel.setTree(event.tree);
      }
    });

    //NodePanelからのアイテム選択の通知は、選択したノードを付けて親に再送信する。
    //他のパネルは、このイベントを聞けばこのパネルの選択アイテムを知ることができる。
    nodePanel.addListener(NodePanel.NodeSelectionEvent.class, new Object() {
      @EventHandler
      public void processEvent(NodePanel.NodeSelectionEvent evt) {
        //唯一選択されているノードを把握する
        if (evt.nodes == null || evt.nodes.length != 1) {
          // Zero nodes, several nodes or a null array all produce an event with a null node, so
          // listeners see "no single selection".
          fireEvent(new SelectedNodeEvent(null));
          return;
        }
        //変換して再送信
        fireEvent(new SelectedNodeEvent(evt.nodes[0]));
      }
    });
  }
  
  /**
   * Fired by this panel to its listeners. node is null unless exactly one node is selected.
   */
  public static class SelectedNodeEvent {

    private SelectedNodeEvent(com.cm55.gs.db.br.ClassTree.Node node) {
      this.node = node;
    }
    public com.cm55.gs.db.br.ClassTree.Node node;
  }

  private final void reset() {
    
  }
}
