/*
 * Builds a shell with a one-column grid that holds a filling content area and, from the first
 * addButton call on, a right-aligned button row beneath it. The constructor routes shell disposal
 * to onDispose and adds a display-wide Escape filter, which closes this shell only while
 * cancelable is true. That filter is removed again when the shell is disposed. When the window is
 * not resizable, open locks the shell to its current size first, so callers set or pack the size
 * before opening. connect stores the session and then opens.
 */
package com.cm55.gs.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import com.cm55.gs.orm.DbSession;
import com.cm55.window.Window;

/**
 * 画面のウィンドウ。内容を{@link #content}に置き、ボタンは{@link #addButton}で下端の行に置く。resizableでなければ開いた時の大きさに固定する。
 */
public class BaseWindow extends Window {

  /** 画面のウィンドウであることを示す */
  public interface Marker {
  }

  /** 内容となるオブジェクトを持つ */
  public interface ContentProvider {
    Object getContent();
  }

  /** セッションを与えられて開く */
  public interface Connectable {
    void setConnection(DbSession session);
  }

  /** 内容を置く領域 */
  protected Composite content;

  /** {@link #connect}で与えられたセッション */
  protected DbSession connection;

  /** trueならEscキーで閉じる */
  protected boolean cancelable;

  /** 下端のボタンの行。ボタンが無ければnull */
  protected Composite buttonBar;

  /**
   * Read only in open, where false locks the size the shell has at that moment.
   */
  private final boolean resizable;

  public BaseWindow(Control parent, String title, Window.Modality modality, boolean resizable) {
    super(parent, title, modality);
    this.resizable = resizable;
    shell.addListener(SWT.Dispose, e -> onDispose());
    Listener escape = e -> {
      // The filter sees Escape traversals from every shell on the display. Comparing the widget's
      // shell with this one keeps Escape pressed in another window from closing this one.
      if (cancelable && e.detail == SWT.TRAVERSE_ESCAPE && ((Control)e.widget).getShell() == shell) close();
    };
    shell.getDisplay().addFilter(SWT.Traverse, escape);
    // A filter added to the display outlives the shell, so it is removed on disposal; otherwise
    // the display would keep calling it after the shell is gone.
    shell.addListener(SWT.Dispose, e -> shell.getDisplay().removeFilter(SWT.Traverse, escape));
    shell.setLayout(new GridLayout(1, false));
    content = new Composite(shell, SWT.NONE);
    content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    content.setLayout(new FillLayout());
  }

  @Override
  protected void open() {
    // This runs before super.open, so the locked size is whatever the caller set beforehand, such
    // as 500x400 after setSize(500, 400).
    if (!resizable) setResizable(false);
    super.open();
  }

  /** ボタンの行の末尾にボタンを加える */
  protected Button addButton(String label, Runnable action) {
    if (buttonBar == null) {
      // The row is created only on the first call, so windows without buttons get no empty row.
      // Because it is added after content, the one-column grid places it below.
      buttonBar = new Composite(shell, SWT.NONE);
      buttonBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
      buttonBar.setLayout(new RowLayout());
    }
    Button button = new Button(buttonBar, SWT.PUSH);
    button.setText(label);
    button.addListener(SWT.Selection, e -> action.run());
    return button;
  }

  /** 大きさを変えられるか。変えられなければ今の大きさに固定する */
  protected void setResizable(boolean resizable) {
    // Locking sets both the minimum and the maximum to the current size, so 300x200 becomes
    // 300x200 for both. Unlocking opens the range from zero up to the display bounds.
    Point size = shell.getSize();
    shell.setMinimumSize(resizable ? new Point(0, 0) : size);
    shell.setMaximumSize(resizable ? shell.getDisplay().getBounds().width : size.x,
        resizable ? shell.getDisplay().getBounds().height : size.y);
  }

  /** セッションを設定して開く */
  protected void connect(DbSession session) {
    // Stored before open so that code running during open can already read connection.
    connection = session;
    open();
  }

  /** シェルが破棄された時の処理 */
  protected void onDispose() {
  }
}
