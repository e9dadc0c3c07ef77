/*
 * Pairs a layout root with the control that PanelBinder.bind realizes from it; control stays null
 * until then.
 */
package com.cm55.ui;

import org.eclipse.swt.widgets.Control;

/**
 * 実体化する配置要素と、実体化したコントロール。
 */
public class ViewHolder {

  final LayoutItem item;

  Control control;

  public ViewHolder(LayoutItem item) {
    this.item = item;
  }
}
