/*
 * Wraps one child item in a titled SWT Group with a one-column grid, lets the child fill the group
 * in both directions, and binds the Group to the field when a name is given.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * 見出し付きの枠の中に要素を置く。名前があればGroupをそのフィールドに設定する。
 */
public class LabeledItem extends LayoutItem {

  protected final String label;
  protected final LayoutItem item;

  public LabeledItem(String name, String label, LayoutItem item) {
    super(name);
    this.label = label;
    this.item = item;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    Group group = new Group(parent, SWT.NONE);
    group.setText(label);
    group.setLayout(new GridLayout(1, false));
    // Placement is set here because a child's realize leaves its layout data to the parent item.
    place(binder.realize(item, group), true, true);
    binder.bindField(name, group);
    return group;
  }
}
