/*
 * Shows a popup list of ClassTree catalogs taken from a ClassTree.Obtainer for a DbSession. The
 * list is rebuilt whenever the session's ClassTree manager fires a RecreateEvent. The constructor
 * loads the list at once. recreate reloads the catalogs, rebuilds the items and registers itself
 * for the event. onDispose removes that registration.
 */
package com.cm55.gs.swt.nodepanel;

import com.cm55.gs.db.br.ClassTree;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecreateEvent;
import com.cm55.gs.swt.select.PopupSelector;
import com.cm55.util.EventHandler;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

import org.eclipse.swt.widgets.Shell;

public class NodeTreePanel extends PopupSelector<ClassTree> {

  private final static Logger log = LoggerFactory.getLogger(NodeTreePanel.class);
  
  protected DbSession session;
  
  protected ClassTree.Manager eventBus;
  
  protected ClassTree.Obtainer treeSource;
  
  /**
   * 項目ツリーパネル
   * @param session DBセッション
   * @param treeSource ツリーソース
   */
  public NodeTreePanel(Shell shell, DbSession session, ClassTree.Obtainer treeSource) {
   
    super(shell);
    this.session = session;
    this.treeSource = treeSource;
    
    // The event bus is the session's ClassTree manager; the assignment fails if the session
    // returns another type.
    this.eventBus = session.getManager(ClassTree.class);
    // Fills the list at once, so the popup has items before the first RecreateEvent arrives.
    recreate();
  }

  /**
   * イベントバスから登録解除
   */
  @Override
  protected void onDispose() {
    eventBus.removeListener(RecreateEvent.class, this);
  }
  
  /*
   * キャッシュ再作成イベントを受領する
   */
  @EventHandler
  public void recreate() { 
    // Reloads from the source on each call, so the items reflect the session's current data.
    final ClassTree[] catalogs = treeSource.obtain(session);
    if (log.isTraceEnabled()) {
      for (final ClassTree catalog: catalogs) log.trace(catalog+"");
    }
    // Clears the old items first, so a rebuild does not leave duplicates.
    getListControl().removeAll();
    addItems(getRootNode(), catalogs);
    // Subscribes this panel by method name, so the manager calls recreate again whenever the cache
    // is rebuilt.
    eventBus.addListener(RecreateEvent.class, this, "recreate");
  }
  
  
}
