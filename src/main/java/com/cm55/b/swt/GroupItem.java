package com.cm55.b.swt;

import com.cm55.gui.Labelled;
import com.cm55.gui.Margin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * 枠を表示するコンポーネント。
 */
class GroupItem extends TypedControl<Group> implements Labelled {

  protected String text;
  
  protected WidgetItem content;
  
  public GroupItem(String text, WidgetItem item) {
    this.text = text;
    this.content = item;
    addChildren(item);
  }

  @Override
  public Group getControl() {
    return super.getControl();
  }
  
  /**
   * 初期化する。
   */
  public Group realize(Composite composite, boolean layouting) {
    // Only valid as part of a laid-out parent; the flag is checked by assert alone, so with
    // assertions disabled a false value is ignored.
    assert layouting;
    
    control = new Group(composite, SWT.NONE);
    if (text != null) control.setText(text);
    FillLayout layout = new FillLayout();
    Margin margin = new Margin(5,5);
    layout.marginWidth = margin.width;
    layout.marginHeight = margin.height;
    control.setLayout(layout);
    
    //  コントロールを配置する
    content.realize(control, true);
    return control;
  }

  @Override
  public Labelled setText(String text) {
    this.text = text;
    // Before realize the text is only stored, and realize applies it to the new Group. A null
    // title leaves the Group's text as it is.
    if (control != null && text != null) control.setText(text);
    return this;
  }
}
