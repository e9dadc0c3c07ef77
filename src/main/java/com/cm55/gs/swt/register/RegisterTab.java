/*
 * Callbacks a register tab receives as it is shown, left, or closed with its window; the boolean
 * results let the tab refuse to leave or close.
 */
package com.cm55.gs.swt.register;

import org.eclipse.swt.graphics.Font;

/**
 * レジ画面（{@link RegisterPanel}）のタブ。
 */
public interface RegisterTab {

  /** タブが表示される時 */
  void enteringTab();

  /** 別のタブに移る時。falseなら移らない */
  boolean leavingTab();

  /** レジ画面が閉じられる時。activeは表示中のタブか。falseなら閉じない */
  boolean leaveTab(boolean active);

  /** レジの文字の大きさ（ダイアログにも使う） */
  void setFont(Font font);

  void setFocus();
}
