/*
 * Wraps one SWT Shell with trim style. The shell is a child of the parent control's shell, or a
 * top-level shell on the current display when there is no parent. A non-null modality adds
 * PRIMARY_MODAL and makes open run a nested event loop until the shell is disposed; a modeless
 * window returns from open at once.
 */
package com.cm55.window;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 一つのシェルのウィンドウ。親コントロールのシェルの子として作られる。
 */
public class Window {

  /** モーダルの種類。nullならモードレス */
  public enum Modality {
    /** 親のシェルへの操作を止める */
    PRIMARY_MODAL
  }

  protected final Shell shell;

  protected final Modality modality;

  public Window(Control parent, String title, Modality modality) {
    this.modality = modality;
    // SHELL_TRIM gives the title bar, close button and resizable border; the modal bit is added
    // only for PRIMARY_MODAL.
    int style = SWT.SHELL_TRIM | (modality == Modality.PRIMARY_MODAL ? SWT.PRIMARY_MODAL : 0);
    Shell parentShell = parent == null ? null : parent.getShell();
    shell = parentShell == null ? new Shell(Display.getCurrent(), style) : new Shell(parentShell, style);
    shell.setText(title);
  }

  public Shell getShell() {
    return shell;
  }

  /** 親の中央（画面に収まる位置）に表示する。モーダルなら閉じられるまで戻らない */
  protected void open() {
    if (shell.getParent() != null) {
      Rectangle p = shell.getParent().getBounds();
      Point size = shell.getSize();
      Rectangle area = shell.getDisplay().getClientArea();
      // Centers the window over the parent, then clamps it into the display's client area, with
      // the left and top edges taking priority. Example: a parent at x 100 and width 400 with a
      // shell 200 wide gives x = 100 + 200 / 2 = 200, which is kept unless it would run past the
      // right edge.
      shell.setLocation(Math.max(area.x, Math.min(p.x + (p.width - size.x) / 2, area.x + area.width - size.x)),
          Math.max(area.y, Math.min(p.y + (p.height - size.y) / 2, area.y + area.height - size.y)));
    }
    Display display = shell.getDisplay();
    shell.open();
    if (modality == null) return;
    // Blocks the caller while events keep being processed; sleep waits whenever no event is
    // queued.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
  }

  /** 閉じる。閉じる時の処理（SWT.Close）が行われる */
  public void close() {
    // The guard avoids touching a disposed shell. A Close listener can still veto the close, in
    // which case the shell stays open.
    if (!shell.isDisposed()) shell.close();
  }
}
