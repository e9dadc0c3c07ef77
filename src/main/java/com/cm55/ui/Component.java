/*
 * Base for custom parts: create stores the Control returned by the subclass's createControl, and
 * getControl hands it out later. Until create has run, getControl returns null.
 */
package com.cm55.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * {@link ComponentRef}が作成する部品。引数なしのコンストラクタで作られ、{@link #createControl}でコントロールを作る。
 */
public abstract class Component {

  private Control control;

  /** parentの中にコントロールを作成する */
  protected abstract Control createControl(Composite parent);

  /**
   * Package-private and final, so subclasses only implement createControl and cannot skip the step
   * that records the control.
   */
  final Control create(Composite parent) {
    control = createControl(parent);
    return control;
  }

  public Control getControl() {
    return control;
  }

  /** {@link ComponentRef}に与えられたデータ。コントロールの作成の後に呼ばれる */
  public void setUserData(Object userData) {
  }
}
