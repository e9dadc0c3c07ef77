/*
 * A vertical composite whose button children act as one selection group: select checks the child
 * at the given position and clears the others.
 */
package com.cm55.b.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 子を縦に並べ、そのうち一つを選択状態にするComposite。選択状態を持つのはボタン（チェックボックス等）の子。
 */
class RadioComposite extends Composite {

  RadioComposite(Composite parent) {
    super(parent, SWT.NONE);
    setLayout(new RowLayout(SWT.VERTICAL));
  }

  /** index番目の子を選択し、他の子の選択を外す。-1ならすべて外す */
  void select(int index) {
    Control[] children = getChildren();
    for (int i = 0; i < children.length; i++) {
      // The index counts every child, buttons or not, so -1 or any index past the end clears every
      // button.
      if (children[i] instanceof Button) ((Button)children[i]).setSelection(i == index);
    }
  }
}
