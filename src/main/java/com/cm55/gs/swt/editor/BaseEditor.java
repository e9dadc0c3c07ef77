package com.cm55.gs.swt.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.cm55.gs.help.HelpLocation;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.ViewHolder;
import com.cm55.window.Window;

/**
 * 画面の部品（エディタ）の基底。コンストラクタで{@link #panelItem}に配置を作り、子エディタは{@link #addChild}する。
 * 配置が実体化されて@Bindableフィールドが設定された後、{@link #attach}がセッションを設定し、
 * 子エディタから順に{@link #setup()}を呼ぶ。
 */
public abstract class BaseEditor {

  /** このエディタの配置。通常はPanelItem(this, ...) */
  protected LayoutItem panelItem;

  /** attachで設定されるセッション */
  protected DbSession session;

  private Shell shell;

  private final List<BaseEditor> children = new ArrayList<>();

  /** 子エディタ。その配置はこのエディタの配置に含める */
  protected void addChild(BaseEditor child) {
    children.add(child);
  }

  public LayoutItem getLayoutItem() {
    return panelItem;
  }

  /** attachされたシェル */
  public Shell getShell() {
    return shell;
  }

  /** 配置の実体化の後に呼ぶ。子エディタを先にattachし、その後このエディタのsetupを呼ぶ */
  public void attach(DbSession session, Shell shell) {
    for (BaseEditor child: children) child.attach(session, shell);
    this.session = session;
    this.shell = shell;
    setup();
  }

  /** attachされた時の処理。ウィジェットとセッションが使える */
  protected void setup() {
  }

  /** このエディタのヘルプ。無ければnull */
  protected HelpLocation getHelpLocation() {
    return null;
  }

  /**
   * エディタをモーダルウィンドウで開くもの。ウィンドウが閉じられる時に{@link #onClose()}が呼ばれ、
   * その後セッションの変更がコミットされる。
   */
  public static class EditorOpener<P extends BaseEditor> extends BaseWindow {

    protected final P panel;

    public EditorOpener(Control parent, String title, P panel) {
      super(parent, title, Window.Modality.PRIMARY_MODAL, true);
      this.panel = panel;
      new PanelBinder().bind(content, this, new ViewHolder(panel.getLayoutItem()));
      HelpLocation help = panel.getHelpLocation();
      if (help != null) addButton("ヘルプ", help::show).moveAbove(null);
      shell.addListener(SWT.Close, e -> {
        onClose();
        panel.session.commit(null);
      });
    }

    /** エディタをattachして開き、閉じられるまで戻らない */
    public void open(DbSession session) {
      panel.attach(session, shell);
      shell.pack();
      shell.setSize(Math.max(shell.getSize().x, 400), Math.max(shell.getSize().y, 300));
      open();
    }

    /** ウィンドウが閉じられる時の処理 */
    protected void onClose() {
    }
  }
}
