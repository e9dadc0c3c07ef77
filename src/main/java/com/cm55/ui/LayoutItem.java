/*
 * Base for the layout tree: each subclass turns itself into SWT controls in realize. The static
 * helpers give subclasses a margin-free GridLayout composite and a standard GridData placement.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 画面の配置要素。{@link PanelBinder}がSWTのコントロールに実体化する。
 * 名前のある要素は、実体化したウィジェットを、その時の対象オブジェクトの同名の@Bindableフィールドに設定する。
 */
public abstract class LayoutItem {

  /** 対象オブジェクトのフィールド名。nullならバインドしない */
  protected final String name;

  protected LayoutItem(String name) {
    this.name = name;
  }

  /** parentの中に実体化し、そのコントロールを返す。配置データは親の要素が設定する */
  protected abstract Control realize(Composite parent, PanelBinder binder);

  /** 子要素を並べる、余白の無いコンポジット */
  static Composite composite(Composite parent, int columns) {
    Composite c = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(columns, false);
    layout.marginWidth = layout.marginHeight = 0;
    c.setLayout(layout);
    return c;
  }

  /** 親のGridLayout中の配置 */
  static void place(Control control, boolean fillWidth, boolean fillHeight) {
    // Filling grabs extra space in that direction. Otherwise the control sits at the start
    // horizontally or centered vertically, at its natural size.
    control.setLayoutData(new GridData(
      fillWidth ? SWT.FILL : SWT.BEGINNING, fillHeight ? SWT.FILL : SWT.CENTER, fillWidth, fillHeight));
  }
}
