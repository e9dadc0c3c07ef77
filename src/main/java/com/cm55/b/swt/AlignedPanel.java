/*
 * Wraps one child item in a composite whose custom layout places that child at one of nine
 * positions, or stretches it, inside a 5-pixel margin. Each nested subclass passes an alignment
 * code that packs the horizontal choice in its low 4 bits and the vertical choice in the next 4.
 * realize decodes that code into the SWT constants held by an AlignLayout, installs the layout,
 * then realizes the child into the composite. AlignLayout sizes and positions only the composite's
 * first child, and caches that child's preferred size between calls until SWT asks it to flush.
 */
package com.cm55.b.swt;

import com.cm55.gui.AlignItem;
import com.cm55.gui.Margin;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * 配置。表示枠がある。
 */
class AlignedPanel extends BaseContainer<Composite> implements AlignItem {
  private static final Logger log = LoggerFactory.getLogger(AlignedPanel.class);

  /**
   * Packed alignment code. In the low nibble 1 means left, 2 right and 3 fill, and any other value
   * means center. In the next nibble 0x10 means top, 0x20 bottom and 0x30 fill, and any other
   * value means center.
   */
  public int alignment;
  public WidgetItem item;

  /**
   * Registers the item as this container's only child through addChildren; the item itself is
   * realized later, inside realize.
   */
  public AlignedPanel(int alignment, WidgetItem item) {
    this.alignment = alignment;
    this.item = item;
    addChildren(item);
  }

  public static class CenterAlign extends AlignedPanel {
    public CenterAlign(WidgetItem item) {
      super(0, item);
    }
  }

  public static class LeftAlign extends AlignedPanel {
    public LeftAlign(WidgetItem item) {
      super(1, item);
    }
  }

  public static class RightAlign extends AlignedPanel {
    public RightAlign(WidgetItem item) {
      super(2, item);
    }
  }
  public static class TopAlign extends AlignedPanel {
    public TopAlign(WidgetItem item) {
      // 0x10 leaves the horizontal nibble at 0, so the child is centered horizontally and placed
      // at the top.
      super(0x10, item);
    }
  }
  public static class BottomAlign extends AlignedPanel {
    public BottomAlign(WidgetItem item) {
      super(0x20, item);
    }
  }
  public static class BottomLeftAlign extends AlignedPanel {
    public BottomLeftAlign(WidgetItem item) {
      super(0x21, item);
    }
  }
  public static class BottomRightAlign extends AlignedPanel {
    public BottomRightAlign(WidgetItem item) {
      super(0x22, item);
    }
  }
  public static class TopLeftAlign extends AlignedPanel {
    public TopLeftAlign(WidgetItem item) {
      super(0x11, item);
    }
  }
  public static class TopRightAlign extends AlignedPanel {
    public TopRightAlign(WidgetItem item) {
      super(0x12, item);
    }
  }
  

  @Override
  public Composite realize(Composite parent, boolean realizing) {
    if (log.isTraceEnabled()) log.trace("Realize " + parent +"," + realizing);
    Composite control = parent;
    // When realizing is false, the parent composite itself receives the layout and the child, so
    // no extra composite is created.
    if (realizing) control = new Composite(parent, SWT.NONE);

    AlignLayout l = new AlignLayout();
    // The 5 by 5 margin is copied into the layout, which keeps this much space on every side of
    // the child.
    Margin m = new Margin(5, 5);
    l.marginWidth = m.width;
    l.marginHeight = m.height;

    // 下位4ビットが水平方向、次の4ビットが垂直方向の配置
    switch (alignment&0xf) {
    case 1: l.horizontalAlign = SWT.LEFT; break;
    case 2: l.horizontalAlign = SWT.RIGHT; break;
    case 3: l.horizontalAlign = SWT.FILL; break;
    default: l.horizontalAlign = SWT.CENTER; break;
    }
    // Example: 0x22 gives 2 in the low nibble (right) and 0x20 in the next (bottom), so the child
    // sits in the bottom-right corner.
    switch (alignment&0xf0) {
    case 0x10: l.verticalAlign = SWT.TOP; break;
    case 0x20: l.verticalAlign = SWT.BOTTOM; break;
    case 0x30: l.verticalAlign = SWT.FILL; break;
    default: l.verticalAlign = SWT.CENTER; break;
    }

    control.setLayout(l);

    // The child is realized into this composite and becomes its first child, which is the only
    // child AlignLayout positions.
    item.realize(control, true);
    return control;
  }





  /**
   * SWT layout that gives the first child of its composite its preferred size, clipped to the area
   * inside the margins, and places it according to horizontalAlign and verticalAlign; FILL
   * stretches the child to that area instead.
   */
  public static class AlignLayout extends Layout {

    public int horizontalAlign = SWT.CENTER;

    public int verticalAlign = SWT.CENTER;

    public int marginWidth = 0;

    public int marginHeight = 0;

    /**
     * Cached preferred size of the first child, or null when it must be recomputed; computeSize
     * and layout both use it.
     */
    protected Point prefSize;


    public AlignLayout() {}

    public AlignLayout(int align, int verticalAlign) {
      this.horizontalAlign = align;
      this.verticalAlign = verticalAlign;
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
      if (log.isTraceEnabled()) log.trace("computeSize " + wHint + "," + hHint + "," + flushCache);
      Control[] children = composite.getChildren();
      calcPrefSize(children, flushCache);
      // Reports the child's preferred size plus the margin on both sides, and does not consult
      // wHint or hHint. Example: a 100x20 child with 5-pixel margins reports 110x30.
      return new Point(prefSize.x + (marginWidth * 2), prefSize.y
          + (marginHeight * 2));

    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
      if (log.isTraceEnabled()) log.trace("layout " + flushCache);
      Control[] children = composite.getChildren();
      // With no children there is nothing to place.
      if (children.length == 0) return;
      calcPrefSize(children, flushCache);

      Rectangle clientRect = composite.getClientArea();
      // Inner area after removing the margin from each side. Example: a 200x100 client area at
      // (0,0) with 5-pixel margins gives the inner rectangle (5,5,190,90).
      Rectangle controlRect = new Rectangle(clientRect.x + marginWidth, clientRect.y + marginHeight, clientRect.width - (marginWidth * 2), clientRect.height - (marginHeight * 2));
      // The child never gets more than its preferred size unless FILL applies, and it is shrunk to
      // fit a smaller inner area.
      int width = Math.min(prefSize.x, controlRect.width);
      int height = Math.min(prefSize.y, controlRect.height);
      if (log.isTraceEnabled()) {
        log.trace("controlRect:" + controlRect);
        log.trace("controlW/H " + width +"," +height);
      }


      int dX;
      switch (horizontalAlign) {
      case SWT.FILL:
        dX = controlRect.x;
        width = controlRect.width;
        break;
      case SWT.LEFT:
        dX = controlRect.x;
        break;
      case SWT.RIGHT:
        dX = controlRect.x + (controlRect.width - width);
        break;
      default: // CENTER
        // Example: inner x 5, inner width 190 and child width 100 give dX = 5 + 45 = 50; integer
        // division drops any odd pixel.
        dX = controlRect.x + (controlRect.width - width) / 2;
        break;
      }

      int dY;
      switch (verticalAlign) {
      case SWT.FILL:
        dY = controlRect.y;
        height = controlRect.height;
        break;
      case SWT.TOP:
        dY = controlRect.y;
        break;
      case SWT.BOTTOM:
        dY = controlRect.y + (controlRect.height - height);
        break;
      default: // CENTER
        dY = controlRect.y + (controlRect.height - height) / 2;
        break;
      }

      // Only the first child is positioned; any further children keep whatever bounds they already
      // had.
      children[0].setBounds(dX, dY, width, height);
    }

    private void calcPrefSize(Control[] children, boolean flushCache) {
      if (log.isTraceEnabled()) {
        log.trace("calcSize " + flushCache);
        for (Control child: children) {
          log.trace(" control:"+child);
        }
      }
      // A flush discards the cache so the child's size is measured again; otherwise a cached value
      // is reused as is.
      if (flushCache)
        prefSize = null;
      if (prefSize != null)
        return;
      if (children.length == 0) {
        prefSize = new Point(0,0);
      } else {
        // The child is measured without hints and with its own cache flushed.
        prefSize = children[0].computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
      }
      if (log.isTraceEnabled()) log.trace("  prefSize:" + prefSize);
    }
  }


}
