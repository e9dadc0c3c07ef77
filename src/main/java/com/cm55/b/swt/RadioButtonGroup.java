/*
 * Shows a row or column of SWT radio buttons built from label texts and optional images, and
 * tracks the chosen one as an index. realize creates a Composite with a wrapping RowLayout and
 * calls populate, which disposes any existing buttons and builds one per text. populate can be
 * called again later to replace the choices. A shared listener turns a user's choice into
 * selectedIndex and dispatches an ActionEvent, while select changes the index from code without
 * dispatching.
 */
package com.cm55.b.swt;

import com.cm55.gui.ActionEvent;
import com.cm55.gui.SelectableGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

class RadioButtonGroup extends WidgetBase<Composite> implements SelectableGroup {

  private static final Logger logger = LoggerFactory.getLogger(RadioButtonGroup.class);

  public boolean vertical;
  
  /**
   * texts and images are parallel arrays; images may be null for text-only buttons, as the
   * assertion in populate checks.
   */
  public String[] texts;
  
  public Image[] images;
  
  public RadioButtonGroup(String[] texts) {
    this.texts = texts;
  }
  
  @Override
  public Composite getControl() { return super.getControl(); }
  
  public RadioButtonGroup(String[] values, Object obj, String method) {
    this(values);
    addListener(ActionEvent.class, obj, method);
  }
  
  public SelectableGroup setVertical(boolean v) { vertical = v; return this; }
  
  /**
   * 指定のcompositeの内部にラジオボタングループ用Compositeをつくり、その中にチェックボタンを
   * 作成する。composite自体のレイアウトが適当であれば、それを考慮した結果のサイズが得られる。
   * 
   */
  @Override
  public Composite realize(Composite composite, boolean first) {
    // コンポジションを作成する。
	control = new Composite(composite, SWT.NONE);
    RowLayout layout = new RowLayout();
    // vertical is read only here, so setVertical takes effect at the next realize.
    layout.type = vertical ? SWT.VERTICAL : SWT.HORIZONTAL;
    layout.wrap = true;
    // With pack false every button gets the same size instead of its own preferred size.
    layout.pack = false;
    control.setLayout(layout);
    populate(images, texts);
    return control;
  }
  
  public void setItems(String[] items) {
    populate(null, items);
  }
  
  public void populate(Image[] images, String[] items) {
    assert (images == null) || (images.length == items.length);
    this.images = images;
    this.texts = items;
    // Before realize the arrays are only stored, and realize passes them back into populate.
    if (control == null) return;
    
    // 既存ボタンをすべて破棄
    for (Control c: control.getChildren()) c.dispose();

    if (logger.isTraceEnabled()) logger.trace("" + control.getChildren().length);
    
    // イメージ指定
    for (int i=0; i<items.length; i++) {
      Button button = new Button(control, SWT.RADIO);
      button.setText(items[i]);
      if (images != null) {
        button.setImage(images[i]);
      }
      button.addSelectionListener(selectionListener);
    }
    // New buttons start unselected, so the index is reset to -1 to match; replacing the items
    // therefore clears the selection without sending an event.
    selectedIndex = -1;
    // Lays the Composite out again so the new buttons get sizes and positions.
    control.layout();
  }
  
  /**
   * 有効／無効で、自身およびすべてのラジオボタンを同一状態にする。
   */
  @Override
  public void setEnabled(boolean value) {
    super.setEnabled(value);
    // Reads control directly, so it needs realize to have run.
    for (Control c: control.getChildren()) c.setEnabled(value);    
  }
  
  protected Button[] buttons;

  protected int selectedIndex = -1;
  
  /**
   * Sets the selection from code without dispatching an ActionEvent. An unchanged index returns
   * early, and any negative index clears every button. It casts children to Button, relying on
   * populate to have created only buttons.
   */
  public void select(int index) {
    if (selectedIndex == index) return;
    Control[] children = control.getChildren();
    selectedIndex = index;
    if (selectedIndex < 0) {
      // 未選択とする
      for (int i=0; i<children.length; i++) {
        ((Button)children[i]).setSelection(false); 
      }
      return;
    }
    // For example, index 2 with four buttons sets them to false, false, true, false.
    for (int i=0; i<children.length; i++) ((Button)children[i]).setSelection(i == index);
  }
  
  /**
   * 選択肢が変更された時。
   */
  private SelectionListener selectionListener = new SelectionAdapter() {
    public void widgetSelected(SelectionEvent evt) {
      // The button losing its selection sends an event too; only the newly selected one counts.
      if (!((Button)evt.widget).getSelection()) return;
      // 選択したボタンのインデックスを捕捉する
      Control children[] = control.getChildren();
      int newIndex = -1;
      for (int i=0; i<children.length; i++) {
        if (evt.widget == children[i]) {
          newIndex = i;
          break;
        }
      }
      // 変わっていなければ何もしない。
      if (newIndex == selectedIndex) return;
      selectedIndex = newIndex;
      dispatch(new ActionEvent(RadioButtonGroup.this));
    }
  };

  /**
   * -1 means nothing is selected, both at start and after populate.
   */
  public int getSelectionIndex() { return selectedIndex; }

}
