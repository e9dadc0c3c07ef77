/*
 * Sets one font on a control and, by recursion through Composite children, on every control
 * beneath it; a null font changes nothing.
 */
package com.cm55.gs.swt.register;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * レジのフォントをウィンドウ内の全てのコントロールに設定する。
 */
public class Fonts {

  /** controlとその中の全てのコントロールのフォントをfontにする。fontがnullなら何もしない */
  public static void apply(Control control, Font font) {
    if (font == null) return;
    control.setFont(font);
    if (!(control instanceof Composite)) return;
    for (Control child: ((Composite)control).getChildren()) apply(child, font);
  }
}
