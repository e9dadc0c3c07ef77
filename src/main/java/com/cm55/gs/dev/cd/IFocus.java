/*
 * Single-method callback that returns input focus to its implementer.
 */
package com.cm55.gs.dev.cd;

/**
 * フォーカスを戻す先。表示器等がフォーカスを取った後に呼ぶ。
 */
public interface IFocus {
  void setFocus();
}
