/*
 * Editor made of a node view and a vertical stack of three selector panels: one fixed to the
 * region tree, one fixed to the goods tree, and one that chooses among the trees returned by
 * TREES. Its NodePanel uses the staple tree delegate's menu whenever the shown tree's key is the
 * goods key, and the default menu otherwise. The two fixed selectors receive their trees in setup
 * from the session's class tree store.
 */
package com.cm55.gs.swt.nodepanel;

import org.eclipse.swt.widgets.Control;

import com.cm55.gs.db.br.ClassTree;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.goods.staple.StapleTreeDelegate;
import com.cm55.ui.BorderItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.VerticalLayout;

/**
 * 分類：地域分類と商品分類のツリーを選んで編集し、そのノードを選ぶパネルで使う。
 * 商品分類ツリーのメニューは{@link StapleTreeDelegate}。
 */
public class ClassTreePanel extends BaseEditor {

  /** 地域分類と商品分類のツリー */
  static final ClassTree.Obtainer TREES = session -> {
    // TREES is shared by the view panel and the tree selector; it returns the region tree first
    // and the goods tree second.
    ClassTree.Manager manager = session.getStore(ClassTree.class);
    return new ClassTree[] { manager.get(ClassTree.REGION), manager.get(ClassTree.GOODS) };
  };

  final NodePanel nodePanel;
  final NodeSelectorPanel regionSelector = new NodeSelectorPanel(ClassTree.REGION, true);
  final NodeSelectorPanel goodsSelector = new NodeSelectorPanel(ClassTree.GOODS, false);
  final ObtainerNodeSelectorPanel treeSelector = new ObtainerNodeSelectorPanel("分類", true, TREES);

  public ClassTreePanel() {
    // One menu instance is created per panel and reused each time the goods tree is shown again.
    final NodeContextMenu goodsMenu = new StapleTreeDelegate();
    nodePanel = new NodePanel(true) {
      @Override
      protected NodeContextMenu menuFor(ClassTree tree) {
        // The constant is on the left of equals, so a tree whose key is null falls back to the
        // default menu.
        return ClassTree.GOODS.equals(tree.ctr_key) ? goodsMenu : super.menuFor(tree);
      }
    };
    NodeViewPanel viewPanel = new NodeViewPanel(nodePanel, TREES);
    addChild(viewPanel);
    addChild(regionSelector);
    addChild(goodsSelector);
    addChild(treeSelector);
    panelItem = new PanelItem(this, new BorderItem.Horizontal(null, viewPanel.getLayoutItem(),
        new VerticalLayout(regionSelector.getLayoutItem(), goodsSelector.getLayoutItem(), treeSelector.getLayoutItem())));
  }

  @Override
  protected void setup() {
    ClassTree.Manager manager = session.getStore(ClassTree.class);
    // The constructor has no session, so the two fixed trees are looked up here.
    regionSelector.setTree(manager.get(ClassTree.REGION));
    goodsSelector.setTree(manager.get(ClassTree.GOODS));
  }

  public static void open(Control control, DbSession session) {
    new EditorOpener<ClassTreePanel>(control, "分類", new ClassTreePanel()).open(session);
  }
}
