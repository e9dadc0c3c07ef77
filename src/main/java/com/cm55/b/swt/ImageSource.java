/*
 * Decodes an encoded image byte array lazily and caches both the decoded ImageData and the SWT
 * Image. Repeated getImage calls therefore return the same Image, and getSize never decodes twice.
 */
package com.cm55.b.swt;

import com.cm55.gui.ImageProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * キャッシュをもつ画像情報。
 */
public class ImageSource implements ImageProvider {

  private byte[] bytes;

  private ImageData imageData;

  private Image image;

  protected ImageSource(byte[] bytes) {
    this.bytes = bytes;
  }

  @Override
  public Image getImage() {
    if (imageData == null) {
      InputStream in= new ByteArrayInputStream(bytes);
      imageData = new ImageData(in);
    }
    if (image == null) {
      ImageDescriptor imageDesc = ImageDescriptor.createFromImageData(imageData);
      return image = imageDesc.createImage();
    }
    return image;
  }

  @Override
  public Point getSize() {
    // Called only for its side effect, which makes sure imageData is decoded before its width and
    // height are read.
    getImage();
    return new Point(imageData.width, imageData.height);
  }
}
