/*
 * A three-slot layout item. realize counts the slots that are not null and passes that count to
 * composite when horizontal, or 1 when vertical. Each present slot is realized through the binder
 * in first, center, last order and then placed. The center always gets both flags true, while the
 * two ends get flags that depend on orientation.
 */
package com.cm55.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 中央の要素が残りの領域を占め、その前後に要素を置く。null の位置には何も置かない。
 */
public abstract class BorderItem extends LayoutItem {

  protected final LayoutItem first, center, last;

  protected BorderItem(LayoutItem first, LayoutItem center, LayoutItem last) {
    // The border passes no name, so nothing is bound for the border itself; only its children bind
    // fields.
    super(null);
    this.first = first;
    this.center = center;
    this.last = last;
  }

  /** 横並びにするか */
  protected abstract boolean horizontal();

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    boolean h = horizontal();
    // Counting skips empty slots; for example, Horizontal(a, null, c) gives 2 and Vertical(label,
    // grid, null) also gives 2.
    int count = (first == null ? 0 : 1) + (center == null ? 0 : 1) + (last == null ? 0 : 1);
    Composite c = composite(parent, h ? count : 1);
    // Children join c in the order they are created, so realizing first, then center, then last
    // fixes their on-screen order.
    if (first != null) place(binder.realize(first, c), !h, h);
    if (center != null) place(binder.realize(center, c), true, true);
    if (last != null) place(binder.realize(last, c), !h, h);
    return c;
  }

  /** 左、中央、右 */
  public static class Horizontal extends BorderItem {
    public Horizontal(LayoutItem left, LayoutItem center, LayoutItem right) {
      super(left, center, right);
    }

    @Override
    protected boolean horizontal() {
      return true;
    }
  }

  /** 上、中央、下 */
  public static class Vertical extends BorderItem {
    public Vertical(LayoutItem top, LayoutItem center, LayoutItem bottom) {
      super(top, center, bottom);
    }

    @Override
    protected boolean horizontal() {
      return false;
    }
  }
}
