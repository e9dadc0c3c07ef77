/*
 * Base for editors that keep a layout, child editors, a session, a shell and an event notifier. A
 * window binds the layout, then attach hands the session and shell down the child tree and calls
 * setup, so setup may use bound widgets and the session. release marks the tree finished. The
 * nested window classes differ in when they commit. EditorOpener commits on any close that
 * validate allows, ValueEditorOpener only on OK, and Host and ModelHost never.
 */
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
import com.cm55.util.Notifier;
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

  protected final List<BaseEditor> children = new ArrayList<>();

  /** 子エディタ。その配置はこのエディタの配置に含める */
  protected void addChild(BaseEditor child) {
    children.add(child);
  }

  public LayoutItem getLayoutItem() {
    return panelItem;
  }

  /** attachで設定されたセッション */
  public DbSession getSession() {
    return session;
  }

  /** attachされたシェル */
  public Shell getShell() {
    return shell;
  }

  /** 配置の実体化の後に呼ぶ。子エディタを先にattachし、その後このエディタのsetupを呼ぶ */
  public void attach(DbSession session, Shell shell) {
    // Children attach first, so for a parent A with child B, B.setup runs before A.setup and A can
    // rely on B being ready.
    for (BaseEditor child: children) child.attach(session, shell);
    this.session = session;
    this.shell = shell;
    setup();
  }

  /** attachされた時の処理。ウィジェットとセッションが使える */
  protected void setup() {
  }

  private final Notifier notifier = new Notifier();

  private boolean released;

  /** このエディタのeventClassのイベントを、targetの@EventHandlerのメソッドで受ける */
  public void addListener(Class<?> eventClass, Object target) {
    notifier.addListener(eventClass, target);
  }

  /** このエディタのeventClassのイベントを、targetのmethodNameのメソッドで受ける */
  public void addListener(Class<?> eventClass, Object target, String methodName) {
    notifier.addListener(eventClass, target, methodName);
  }

  /** イベントをリスナに同期的に通知する */
  protected void fireEvent(Object event) {
    notifier.dispatch(event);
  }

  /** 子エディタと共に使用を終える。以後{@link #isDisposed()}はtrue */
  public void release() {
    for (BaseEditor child: children) child.release();
    released = true;
  }

  /** 使用を終えたか、シェルが破棄されたか */
  public boolean isDisposed() {
    // Before attach the shell is null, so only release can make this true then.
    return released || shell != null && shell.isDisposed();
  }

  /** このエディタのヘルプ。無ければnull */
  protected HelpLocation getHelpLocation() {
    return null;
  }

  /**
   * エディタをモーダルウィンドウで開くもの。ウィンドウが閉じられる時、{@link #validate()}が許せば{@link #onClose()}が呼ばれ、
   * その後セッションの変更がコミットされる。
   */
  public static class EditorOpener<P extends BaseEditor> extends BaseWindow {

    protected final P panel;

    public EditorOpener(Control parent, String title, P panel) {
      super(parent, title, Window.Modality.PRIMARY_MODAL, true);
      addButton("閉じる", this::close);
      this.panel = panel;
      new PanelBinder().bind(content, this, new ViewHolder(panel.getLayoutItem()));
      HelpLocation help = panel.getHelpLocation();
      // moveAbove(null) puts the help button first among its sibling buttons.
      if (help != null) addButton("ヘルプ", help::show).moveAbove(null);
      // Every close, including the window's own close box, passes through this listener. Setting
      // doit to false cancels it; otherwise onClose runs and then the session commits.
      shell.addListener(SWT.Close, e -> {
        if (!validate()) {
          e.doit = false;
          return;
        }
        onClose();
        // panel.session is set by attach, so this commit needs open(session) to have run first.
        panel.session.commit(null);
      });
    }

    /** エディタをattachして開き、閉じられるまで戻らない */
    public void open(DbSession session) {
      panel.attach(session, shell);
      shell.pack();
      // Keeps the window at least 400 by 300; e.g. a packed size of 350 by 500 becomes 400 by 500.
      shell.setSize(Math.max(shell.getSize().x, 400), Math.max(shell.getSize().y, 300));
      open();
    }

    /** 閉じてよいか。falseなら閉じない */
    protected boolean validate() {
      return true;
    }

    /** ウィンドウが閉じられる時の処理 */
    protected void onClose() {
    }
  }

  /** エディタをモードレスのウィンドウに置くもの */
  public static class Host<E extends BaseEditor> extends BaseWindow {

    protected final E editor;

    public Host(Control parent, String title, E editor) {
      // Null modality gives a modeless window, and this host never commits.
      super(parent, title, null, true);
      addButton("閉じる", this::close);
      this.editor = editor;
      new PanelBinder().bind(content, this, new ViewHolder(editor.getLayoutItem()));
    }

    public E getEditor() {
      return editor;
    }
  }

  /** 入力（モデル）を与えてエディタを開くもの */
  public static abstract class ModelHost<E extends BaseEditor, M> extends Host<E> {

    public ModelHost(Control parent, String title, E editor) {
      super(parent, title, editor);
    }

    /** エディタに入力を与える */
    protected abstract void setInput(M model);

    /** エディタをattachし、入力を与えて開く */
    public void open(DbSession session, M model) {
      // attach runs before setInput, so the editor has its session and widgets when it receives
      // the model.
      editor.attach(session, shell);
      setInput(model);
      shell.pack();
      open();
    }
  }
  /**
   * 入力を与えてエディタをモーダルウィンドウで開き、OKなら出力を返すもの。
   * OKでは出力を得てからセッションの変更をコミットし、キャンセルでは何もせずに閉じる。
   */
  public static abstract class ValueEditorOpener<P extends BaseEditor, I, O> extends BaseWindow {

    protected final P panel;

    private O output;

    public ValueEditorOpener(Control parent, String title, P panel) {
      super(parent, title, Window.Modality.PRIMARY_MODAL, true);
      this.panel = panel;
      new PanelBinder().bind(content, this, new ViewHolder(panel.getLayoutItem()));
      HelpLocation help = panel.getHelpLocation();
      if (help != null) addButton("ヘルプ", help::show);
      // The output is read before the commit; cancel closes without either, leaving output null.
      addButton("OK", () -> {
        output = getOutput();
        panel.session.commit(null);
        close();
      });
      addButton("キャンセル", this::close);
    }

    /** エディタに入力を与える */
    protected abstract void setInput(I input);

    /** エディタの出力 */
    protected abstract O getOutput();

    /** エディタをattachし、入力を与えて開く。閉じられるまで戻らず、OKなら出力を、でなければnullを返す */
    public O open(DbSession session, I input) {
      panel.attach(session, shell);
      setInput(input);
      shell.pack();
      shell.setSize(Math.max(shell.getSize().x, 400), Math.max(shell.getSize().y, 300));
      open();
      return output;
    }
  }
}
