/*
 * Supplies an SWT Image together with its size as a Point.
 */
package com.cm55.gui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/** 画像 */
public interface ImageProvider {
  Image getImage();
  Point getSize();
}
