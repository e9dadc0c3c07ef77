/*
 * Lays out up to five child items in a border arrangement using SWT FormLayout. Top and bottom
 * span the full width at the edges, left and right fill the height between them, and center takes
 * what remains. realize first builds every non-null child into one Composite, then attaches each
 * control's edges either to the container margins or to a neighbouring control, using margin and
 * spacing from the base container. When first is true a new Composite is made inside the given
 * one; otherwise the given Composite itself receives the layout.
 */
package com.cm55.b.swt;

import com.cm55.gui.LayoutItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

/** 
 * 位置揃えレイアウトを持つパネル
 */
class FormPanel extends BaseContainer<Composite> implements LayoutItem {

  private static final Logger logger =LoggerFactory.getLogger(FormPanel.class);

  public WidgetItem centerItem;
  public WidgetItem leftItem;
  public WidgetItem rightItem;
  public WidgetItem topItem;
  public WidgetItem bottomItem;

  /**
   * Any item may be null: addChildren skips it and realize leaves that side empty.
   */
  public FormPanel(WidgetItem top, WidgetItem left, WidgetItem center, WidgetItem right, WidgetItem bottom) {
    this.centerItem= center;
    this.leftItem = left;
    this.rightItem = right;
    this.topItem = top;
    this.bottomItem = bottom;
    // Registers the non-null items as children so each gets this panel as its parent.
    addChildren(top, left, center, right, bottom);
  }
  
  @Override
  public Composite realize(Composite mom, boolean first) {
    if (logger.isTraceEnabled()) logger.trace("realize " + mom + ", " + first);
    
    // 最上部に新たに登場するコントロール
    if (first) {
      mom = new Composite(mom, SWT.NONE);
    }
    
    Control topControl = null;
    Control centerControl = null;
    Control leftControl = null;
    Control rightControl = null;
    Control bottomControl = null;
    
    // 各コントロールを作成する。なお、コントロールは常に作成される。
    // 下階層では常にfirstがtrueとして渡されている。
    // 従ってfirstは、このコンポーネントのみが判断している
    if (centerItem != null) centerControl = centerItem.realize(mom, true);
    if (leftItem != null) leftControl = leftItem.realize(mom, true);
    if (rightItem != null) rightControl = rightItem.realize(mom, true);
    if (topItem != null) topControl = topItem.realize(mom, true);
    if (bottomItem != null) bottomControl = bottomItem.realize(mom, true);
    
    // Left and right margins both use margin.width and top and bottom both use margin.height, so
    // margin.width 5 leaves 5 pixels on each side; WF and HF are the gaps between neighbouring
    // controls.
    int LM= margin.width;
    int RM= margin.width;
    int TM= margin.height;
    int BM= margin.height;
    int WF= spacing.horizontal;
    int HF= spacing.vertical;
    
    // formlayout
    mom.setLayout(new FormLayout());

    // centerコントロールを置く
    if (centerControl != null) {
      // For example, with LM 5, FormAttachment(0, 5) pins the left edge 5 pixels from the
      // container's left side, while (100, -RM) pins the right edge RM pixels short of the full
      // width; attaching to a neighbour with WF places the edge WF pixels past that control.
      FormData data = new FormData();

      // left設定...left指定があれば左に連結、なければレイアウト余白
      if (leftControl == null) data.left = new FormAttachment(0, LM);
      else data.left= new FormAttachment(leftControl, WF);

      // right設定...right指定があれば、右に連結、なければ余白
      if (rightControl == null) data.right = new FormAttachment(100,-RM);
      else data.right = new FormAttachment(rightControl, -WF);
      
      // top設定...top指定があれば上に連結、なければ余白
      if (topControl == null) data.top = new FormAttachment(0, TM);
      else data.top = new FormAttachment(topControl, HF);

      // bottom設定...bottom指定があれば下に連結、なければ余白
      if (bottomControl == null) data.bottom = new FormAttachment(100,-BM);
	    else data.bottom = new FormAttachment(bottomControl, -HF);

	    // 適用
	    centerControl.setLayoutData(data);
    }

    // 左側のコントロールを置く
	if (leftControl != null) {
	  // The left column sets no right edge, so its width is its preferred width and the center
	  // control stretches against it.
	  FormData data = new FormData();

	  // 左は連結させる
	  data.left= new FormAttachment(0,LM);

      // top設定...top指定があれば上に連結、なければ余白
      if (topControl == null) data.top = new FormAttachment(0, TM);
      else data.top = new FormAttachment(topControl, HF);

      // bottom設定...bottom指定があれば下に連結、なければ余白
      if (bottomControl == null) data.bottom = new FormAttachment(100,-BM);
      else data.bottom = new FormAttachment(bottomControl, -HF);

	  // 適用
	  leftControl.setLayoutData(data);
	}

	// 右側のコントロールを置く
	if (rightControl != null) {
	  // Mirrors the left column: it is pinned to the right margin and takes its preferred width.
	  FormData data= new FormData();

	  // 右は連結させる
	  data.right = new FormAttachment(100,-RM);

      // top設定...top指定があれば上に連結、なければ余白
      if (topControl == null) data.top = new FormAttachment(0, TM);
      else data.top = new FormAttachment(topControl, HF);

      // bottom設定...bottom指定があれば下に連結、なければ余白
      if (bottomControl == null) data.bottom = new FormAttachment(100,-BM);
      else data.bottom = new FormAttachment(bottomControl, -HF);

      // 適用
	  rightControl.setLayoutData(data);
	}

	// 上の場合
	if (topControl != null) {
	  // With no bottom attachment the top row keeps its preferred height, and the center, left and
	  // right controls start HF below it.
	  FormData data= new FormData();
	  data.top= new FormAttachment(0,TM);
	  data.left= new FormAttachment(0,LM);
	  data.right = new FormAttachment(100,-RM);
	  topControl.setLayoutData(data);
	}

	// 下の場合
	if (bottomControl != null) {
	  // With no top attachment the bottom row keeps its preferred height above the bottom margin.
	  FormData data= new FormData();
	  data.bottom= new FormAttachment(100,-BM);
	  data.left = new FormAttachment(0,LM);
	  data.right = new FormAttachment(100,-RM);
	  bottomControl.setLayoutData(data);
	}

	// This is the Composite holding the children: the new one when first was true, otherwise the
	// caller's.
	return mom;
  }
}
