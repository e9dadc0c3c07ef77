/*
 * Handle over a fixed set of radio buttons that lets code read and set the selection as an index.
 */
package com.cm55.ui;

import org.eclipse.swt.widgets.Button;

/**
 * {@link RadioItem}のラジオボタンの並び。
 */
public class RadioGroup {

  final Button[] buttons;

  RadioGroup(Button[] buttons) {
    this.buttons = buttons;
  }

  /** index番目を選択し、他は外す */
  public void select(int index) {
    // An index out of range, such as -1, deselects every button.
    for (int i = 0; i < buttons.length; i++) buttons[i].setSelection(i == index);
  }

  /** 選択されている位置。無ければ-1 */
  public int getSelectionIndex() {
    // The first selected button wins; the result is -1 when none is selected.
    for (int i = 0; i < buttons.length; i++) if (buttons[i].getSelection()) return i;
    return -1;
  }

  public void setEnabled(boolean enabled) {
    for (Button b: buttons) b.setEnabled(enabled);
  }
}
