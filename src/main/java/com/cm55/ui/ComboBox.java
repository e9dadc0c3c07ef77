/*
 * A read-only combo box component. Each user selection sends a new Selected event through the
 * Notifier, whose listeners are registered by event class, target object and method name. select
 * changes the choice without notifying anyone.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.cm55.util.Notifier;

/**
 * 選択だけのコンボボックス。選択されると{@link Selected}を通知する。
 */
public class ComboBox extends Component {

  /** 選択された */
  public static class Selected {
  }

  protected Combo combo;
  private final Notifier notifier = new Notifier();

  @Override
  protected Control createControl(Composite parent) {
    // READ_ONLY limits the combo to the given items, with no free typing.
    combo = new Combo(parent, SWT.READ_ONLY);
    // Selected carries no data, so listeners read the current choice through getSelectionIndex.
    combo.addListener(SWT.Selection, e -> notifier.dispatch(new Selected()));
    return combo;
  }

  public void setItems(String[] items) {
    combo.setItems(items);
  }

  /** 選択位置。無ければ-1 */
  public int getSelectionIndex() {
    return combo.getSelectionIndex();
  }

  /** index番目を選択する。通知はしない */
  public void select(int index) {
    combo.select(index);
  }

  public void setEnabled(boolean enabled) {
    combo.setEnabled(enabled);
  }

  public void addListener(Class<?> eventClass, Object target, String methodName) {
    notifier.addListener(eventClass, target, methodName);
  }
}
