/*
 * ButtonGroup is a GroupLayout whose elements are restricted by type to ButtonItem.
 */
package com.cm55.ui;

/**
 * 要素のまとまり。
 */
public class Groups {

  /** ボタンを横に並べる */
  public static class ButtonGroup extends GroupLayout {
    public ButtonGroup(ButtonItem... items) {
      super(items);
    }
  }
}
