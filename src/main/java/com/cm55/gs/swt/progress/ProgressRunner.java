/*
 * Shows a small window labelled with the title while a task runs synchronously inside run, and
 * closes the window once the task ends.
 */
package com.cm55.gs.swt.progress;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.cm55.gs.swt.BaseWindow;
import com.cm55.ui.Progress;
import com.cm55.util.Criteria;

/**
 * 処理の間、その題名の小さなウィンドウを表示する。
 */
public class ProgressRunner extends BaseWindow {

  public ProgressRunner(Shell parent, String title) {
    super(parent, title, null, false);
    new Label(content, SWT.NONE).setText(title + "…");
  }

  /** 処理を行い、その結果を返す。終わればウィンドウを閉じる */
  public Object run(Progress.Task<?> task) {
    shell.pack();
    open();
    // update paints the window now, because the task then runs on this same thread and no paint
    // events are processed until it returns.
    shell.update();
    try {
      return task.execute(new Criteria());
    } finally {
      close();
    }
  }
}
