/*
 * Shows either a text string or an image on a custom-painted canvas. The wrapper keeps the text or
 * image until realize creates the canvas, then hands it over; text takes precedence when both are
 * set. Later setText calls update the stored text and, once the canvas exists, the canvas too,
 * which then repaints. The canvas measures its content for layout and paints text vertically
 * centered, with left, center or right placement taken from its style bits.
 */
package com.cm55.b.swt;

import com.cm55.gui.LabelItem;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * テキストまたは画像を表示するSWTのラベル
 */
class LabelField extends WidgetBase<LabelField.LabelCanvas> implements LabelItem {
  private static final Logger log = LoggerFactory.getLogger(LabelField.class);
  

  /** テキスト文字列 */
  protected String text;

  /** 画像 */
  protected ImageSource image;

  
  // ---------------------------------------------
  // コンストラクタ
  // ---------------------------------------------
  public LabelField() {
    text = null;
  }

  public LabelField(String text) {
    this.text = text;
  }

  public LabelField(ImageSource image) {
    this.image = image;
  }
  
  // ---------------------------------------------
  // メソッド
  // ---------------------------------------------

  @Override
  public LabelCanvas getControl() {
    return super.getControl();
  }

  @Override
  public LabelCanvas realize(Composite parent, boolean realizing) {
    // A new canvas is created on every call regardless of the realizing flag, and it replaces any
    // earlier one held in control.
    control = new LabelCanvas(parent, SWT.NONE);
    if (text != null) control.setText(text);
    else if (image != null) control.setImage(image);
    return control;
  }
  
  public LabelItem setText(String s) {
    text = s;
    if (control != null) control.setText(s);
    return this;
  }

  public LabelItem setAlignment(int alignment) {
    return this;
  }
  
  public static class LabelCanvas extends Canvas {
    
    /**
     * Style bits given at construction; only the LEFT, RIGHT and CENTER bits affect painting.
     */
    protected int style;
    protected String text;
    protected ImageSource image;
    
    public LabelCanvas(Composite parent, int style) {
      super(parent, style);
      this.style = style;
      addPaintListener(new PaintListener() {
        public void paintControl(PaintEvent e) {
          paintContent(e);
        }
      });
    }

    public void setAlignment(int alignment) {
      // Clears the previous horizontal alignment bits and keeps only those bits of the argument,
      // leaving all other style bits as they were.
      int mask = SWT.LEFT|SWT.RIGHT|SWT.CENTER;
      style &= ~mask;
      style |= alignment & mask;
    }
    
    @Override
    public Point computeSize(int wHint, int hHint, boolean flushCache) {
      if (log.isTraceEnabled()) log.trace("computeSize " + text + ", " + image);
      int width = 0;
      int height = 0;

      if (text != null) {
        // A temporary GC measures the string with the canvas's current font and is disposed right
        // away.
        GC gc = new GC(this);
        Point p = gc.stringExtent(text);
        gc.dispose();
        width += p.x;
        height = Math.max(height, p.y);  
      } else if (image != null) {
        Point p = image.getSize();
        width = p.x;
        height = p.y;
        if (log.isTraceEnabled()) log.trace("image size " + p);
      }
      
      // Non-default hints replace the measured size, and 2 pixels are added in each direction in
      // both cases. Example: text measuring 40x15 with no hints reports 42x17.
      if (wHint != SWT.DEFAULT) width = wHint;
      if (hHint != SWT.DEFAULT) height = hHint;
      return new Point(width+2, height+2);
    }
    
    public void setText(String s) {
      text = s;
      redraw();
    }
    
    public void setImage(ImageSource image) {
      this.image = image;
      redraw();
    }
    
    public String getText() {
      return text;
    }
    
    protected void paintContent(PaintEvent e) {
      Rectangle client = getClientArea();
            
      GC gc = e.gc; 
      if (text != null) {
        Point size = gc.stringExtent(text);
        // Vertical offset that centers the text; it goes negative if the area is shorter than the
        // text.
        int deltaY = (client.height - size.y) / 2;
        // If neither CENTER nor RIGHT is set, the text is left aligned; CENTER is checked before
        // RIGHT, so CENTER wins if both bits are present.
        if ((style & (SWT.CENTER | SWT.RIGHT)) == 0) {
          gc.drawString(text, client.x, client.y + deltaY);
        } else if ((style & SWT.CENTER) != 0) {
          int deltaX = (client.width - size.x) / 2;
          gc.drawString(text, client.x + deltaX, client.y + deltaY);    
        } else {
          int deltaX = (client.width - size.x);
          gc.drawString(text, client.x + deltaX, client.y + deltaY);
        }
      } else if (image != null) {
        // Images are drawn at the top-left corner, without alignment.
        gc.drawImage(image.getImage(), 0, 0);  
      }
    }
    
  } 
}
