/*
 * Lets the user pick one tree from the obtainer through a NodeTreePanel pop-up opened under the
 * button, then shows the tree's name and fires TreeChangedEvent. It also listens to the class tree
 * store's recreate events to refresh the label, and removes that listener when the button is
 * disposed.
 */
package com.cm55.gs.swt.nodepanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;

import com.cm55.gs.db.br.ClassTree;
import com.cm55.gs.orm.RecreateEvent;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.LabelItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.TextLabel;
import com.cm55.util.Bindable;

/**
 * 扱うツリーを選ぶパネル。ボタンで{@link NodeTreePanel}を開き、選ばれると{@link TreeChangedEvent}を通知する。
 * 最初はどのツリーも選ばれていない。
 */
public class TreeEditorPanel extends BaseEditor {

  @Bindable public Button treeButton;
  @Bindable public TextLabel treeLabel;

  private final ClassTree.Obtainer obtainer;
  private NodeTreePanel treeList;
  private ClassTree tree;

  public TreeEditorPanel(ClassTree.Obtainer obtainer) {
    this.obtainer = obtainer;
    panelItem = new PanelItem(this, new BorderItem.Horizontal(
        new ButtonItem("treeButton", "分類選択", "choose"), new LabelItem("treeLabel", "（未選択）"), null));
  }

  @Override
  protected void setup() {
    // Created in setup because it needs the shell and the session, which the constructor does not
    // have.
    treeList = new NodeTreePanel(getShell(), session, obtainer);
    ClassTree.Manager manager = session.getStore(ClassTree.class);
    manager.addListener(RecreateEvent.class, this, "recreate");
    // Removing the listener when the button is disposed stops recreate from being called after the
    // panel's controls are gone.
    treeButton.addListener(SWT.Dispose, e -> manager.removeListener(RecreateEvent.class, this));
  }

  void choose() {
    // The chosen tree is kept so that recreate can show its name again later.
    treeList.open(treeButton, SWT.BOTTOM, t -> {
      tree = t;
      treeLabel.setText(t.getName());
      fireEvent(new TreeChangedEvent(t));
    });
  }

  /** ツリーが書き換えられた。名前を表示し直す */
  void recreate() {
    // Before any choice, tree is null and the placeholder label stays.
    if (tree != null) treeLabel.setText(tree.getName());
  }

  /** 選ばれたツリー */
  public static class TreeChangedEvent {
    public final ClassTree tree;

    TreeChangedEvent(ClassTree tree) {
      this.tree = tree;
    }
  }
}
