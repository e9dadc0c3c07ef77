package com.cm55.gs.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.cm55.window.Window;

/**
 * 画面のウィンドウ。内容を{@link #content}に置き、closeButtonなら下端に「閉じる」ボタンの行を持つ。
 */
public class BaseWindow extends Window {

  /** 内容を置く領域 */
  protected Composite content;

  /** 下端のボタンの行。closeButtonでなければnull */
  protected Composite buttonBar;

  public BaseWindow(Control parent, String title, Window.Modality modality, boolean closeButton) {
    super(parent, title, modality);
    shell.setLayout(new GridLayout(1, false));
    content = new Composite(shell, SWT.NONE);
    content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    content.setLayout(new FillLayout());
    if (!closeButton) return;
    buttonBar = new Composite(shell, SWT.NONE);
    buttonBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
    buttonBar.setLayout(new RowLayout());
    addButton("閉じる", this::close);
  }

  /** ボタンの行の末尾にボタンを加える */
  protected Button addButton(String label, Runnable action) {
    Button button = new Button(buttonBar, SWT.PUSH);
    button.setText(label);
    button.addListener(SWT.Selection, e -> action.run());
    return button;
  }
}
