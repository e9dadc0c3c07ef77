/*
 * Shared system colors, fetched once from the default Display when the class loads. System colors
 * belong to the display and must not be disposed by users of these constants.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * よく使う色
 */
public class Colors {
  public static final Color RED = Display.getDefault().getSystemColor(SWT.COLOR_RED);
  public static final Color WHITE = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
  public static final Color BLACK = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
}
