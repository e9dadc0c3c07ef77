/*
 * JFace action tied to the control that owns its pop-up menu. prepare is the entry point called on
 * a mouse press; it runs handleMouseEvent and then updateState, so the state update can use what
 * the first hook recorded. Both hooks do nothing unless overridden.
 */
package com.cm55.gs.swt.popup;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

/**
 * コントロールのポップアップメニューの項目。メニューが開く前に、そのコントロール上でのマウスの押下を
 * {@link #handleMouseEvent}で受け、{@link #updateState}で有効・無効や表示を更新する。
 */
public class ControlAction extends Action {

  /** メニューを持つコントロール */
  protected Control control;

  public ControlAction(String text) {
    super(text);
  }

  public void setControl(Control control) {
    this.control = control;
  }

  /** コントロール上でマウスが押されたことを伝え、状態を更新する */
  public void prepare(MouseEvent e) {
    handleMouseEvent(e);
    updateState();
  }

  /** メニューを開く前の、コントロール上のマウスの押下 */
  protected void handleMouseEvent(MouseEvent e) {
  }

  /** メニューを開く前に状態を更新する */
  protected void updateState() {
  }
}
