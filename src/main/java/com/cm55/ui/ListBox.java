/*
 * Wraps a single-selection SWT List and turns user selections into SelectionChanged events sent
 * through a Notifier to registered handlers. select changes the selection without any event, since
 * SWT raises Selection only for user actions.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

import com.cm55.util.Notifier;

/**
 * 一つを選ぶ文字列のリスト。利用者が選択すると{@link SelectionChanged}を通知する。
 */
public class ListBox extends Component {

  private List list;
  private final Notifier notifier = new Notifier();

  @Override
  protected Control createControl(Composite parent) {
    list = new List(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
    list.addListener(SWT.Selection, e -> notifier.dispatch(new SelectionChanged(list.getSelectionIndex())));
    return list;
  }

  public void setItems(String[] items) {
    list.setItems(items);
  }

  /** index番目を選択する。負なら選択を外す。通知はしない */
  public void select(int index) {
    if (index < 0) list.deselectAll();
    else list.select(index);
  }

  /** 選択位置。無ければ-1 */
  public int getSelectionIndex() {
    return list.getSelectionIndex();
  }

  /** targetの@EventHandlerのメソッドで通知を受ける */
  public void addListener(Class<?> eventClass, Object target) {
    // Registers by event class and target only, without a method name, unlike Grid.addListener.
    notifier.addListener(eventClass, target);
  }

  /** 選択の変化 */
  public static class SelectionChanged {
    public final int index;

    SelectionChanged(int index) {
      this.index = index;
    }
  }
}
