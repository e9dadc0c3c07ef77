/*
 * Base for items that own exactly one SWT control; setEnabled forwards to that control, and both
 * hooks do nothing by default.
 */
package com.cm55.b.swt;

import org.eclipse.swt.widgets.Control;

/**
 * 自身のコントロールを持つアイテム。
 */
public abstract class WidgetBase<T extends Control> extends WidgetItem<T> {

  /** 有効／無効にする。realize後に呼び出すこと */
  public void setEnabled(boolean value) {
    control.setEnabled(value);
  }

  /** 値が変更された時。setTextによるものも含む */
  protected void onModified() {}

  /** プログラムから値が設定された時 */
  protected void onValueSet() {}
}
