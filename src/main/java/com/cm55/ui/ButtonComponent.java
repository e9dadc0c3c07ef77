/*
 * A push-button component. createControl builds the Button with one selection listener that calls
 * the subclass's onSelected, then moves focus to the stored target. The target is read at each
 * press, so it can be set or changed at any time.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 押しボタンの部品。押されると{@link #onSelected}を呼び、フォーカスの戻り先があればそこへ戻す。
 */
public abstract class ButtonComponent extends Component {

  protected Button button;

  private Control focusTarget;

  @Override
  protected Control createControl(Composite parent) {
    button = new Button(parent, SWT.PUSH);
    button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
      onSelected(e);
      // The disposed check keeps a press from calling setFocus on a widget that no longer exists,
      // which SWT would reject.
      if (focusTarget != null && !focusTarget.isDisposed()) focusTarget.setFocus();
    }));
    return button;
  }

  /** 押された時 */
  protected abstract void onSelected(SelectionEvent e);

  /** 押された後にフォーカスを移すコントロール */
  public void setFocusTarget(Control target) {
    focusTarget = target;
  }
}
