/*
 * Wraps a bound ComboBox whose first entry is 指定無し and whose later entries map one to one onto the
 * choices array. Subclasses fill it with setChoices, typically from setup. Each combo selection
 * reaches selected, which fires a ChoiceEvent, and subclasses may override selected to fire their
 * own event. getSelected and setSelected convert between combo index and choice with an offset of
 * one.
 */
package com.cm55.gs.swt.choice;

import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.ComboBox;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelItem;
import com.cm55.util.Bindable;

/**
 * 選択肢から一つを選ぶ（最初の「指定無し」はnull）。選択されると{@link ChoiceEvent}を通知する。
 */
public class ChoicePanel extends BaseEditor {

  /** 選択された。selectedは指定無しならnull */
  public static class ChoiceEvent {
    public final Object selected;

    public ChoiceEvent(Object selected) {
      this.selected = selected;
    }
  }

  @Bindable public ComboBox choiceCombo;

  /**
   * Empty until setChoices runs, so before then getSelected gives null and setSelected picks 指定無し.
   * Labels and choices must line up, because entry i+1 reads choices[i].
   */
  private Object[] choices = new Object[0];

  /** titleがnullなら見出しの枠を付けない */
  public ChoicePanel(String title) {
    LayoutItem combo = new ComponentRef("choiceCombo", ComboBox.class);
    // A non-null title wraps the combo in a LabeledItem showing that title.
    panelItem = new PanelItem(this, title == null ? combo : new LabeledItem(null, title, combo));
  }

  @Override
  protected void setup() {
    // The string names the selected method, which runs when the combo reports Selected.
    choiceCombo.addListener(ComboBox.Selected.class, this, "selected");
  }

  /** 選択肢とその表示を設定し、指定無しを選択する */
  protected void setChoices(Object[] choices, String[] labels) {
    this.choices = choices;
    String[] items = new String[labels.length + 1];
    items[0] = "指定無し";
    System.arraycopy(labels, 0, items, 1, labels.length);
    choiceCombo.setItems(items);
    choiceCombo.select(0);
  }

  /** 選択されたもの。指定無しならnull */
  public Object getSelected() {
    int index = choiceCombo.getSelectionIndex();
    // Index -1 (nothing selected) and index 0 (指定無し) both give null; index 3 gives choices[2].
    return index <= 0 ? null : choices[index - 1];
  }

  /** 選択する。選択肢に無ければ指定無し。通知はしない */
  public void setSelected(Object selected) {
    int index = 0;
    // Matches with equals, so a null argument matches nothing and 指定無し is selected. If a value
    // appears more than once, the last match wins.
    for (int i = 0; i < choices.length; i++) if (choices[i].equals(selected)) index = i + 1;
    choiceCombo.select(index);
  }

  public void setEnabled(boolean enabled) {
    choiceCombo.setEnabled(enabled);
  }

  protected void selected() {
    fireEvent(new ChoiceEvent(getSelected()));
  }
}
