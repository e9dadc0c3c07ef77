/*
 * Shows four toggle buttons, one per sale slot, created when the layout item is realized. A click
 * restores the toggles to the current selection, dispatches SelectEvent with the clicked index,
 * then moves focus to the focus target. The listener chooses whether to call select with the new
 * index. setModels relabels the buttons with each model's line count and sales price.
 */
package com.cm55.gs.swt.register.payment;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelBinder;
import com.cm55.util.Notifier;
import com.cm55.util.Numbers;

/**
 * レジの販売（レジ１〜４）の切り替え。販売ごとのボタンに行数と合計を表示し、押されると{@link SelectEvent}を通知する。
 */
public class TradeSelector {

  /**
   * Fixes the number of buttons; setModels ignores any models beyond this count.
   */
  private static final int SIZE = 4;

  /** ボタンの並び */
  public final LayoutItem panelItem;

  private final Button[] buttons = new Button[SIZE];
  private final Notifier notifier = new Notifier();
  private Control focusTarget;
  /**
   * -1 means no button is shown pressed.
   */
  private int selected = -1;

  /** index番目のボタンが押された */
  public static class SelectEvent {
    public final int index;

    SelectEvent(int index) {
      this.index = index;
    }
  }

  public TradeSelector() {
    panelItem = new LayoutItem(null) {
      @Override
      protected Control realize(Composite parent, PanelBinder binder) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(new GridLayout(SIZE, true));
        for (int i = 0; i < SIZE; i++) {
          int index = i;
          buttons[i] = new Button(c, SWT.TOGGLE);
          buttons[i].setText("レジ" + (i + 1));
          buttons[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
          buttons[i].addListener(SWT.Selection, e -> {
            // A toggle button flips itself when clicked, so the current selection is applied again
            // before notifying; otherwise the clicked button would stay pressed even when the
            // listener does not switch.
            select(selected);
            notifier.dispatch(new SelectEvent(index));
            if (focusTarget != null) focusTarget.setFocus();
          });
        }
        return c;
      }
    };
  }

  /** 販売の数の上限 */
  public int size() {
    return SIZE;
  }

  /** 販売の一覧。各ボタンにその行数と合計を表示する */
  public void setModels(List<TradeModel> models) {
    for (int i = 0; i < SIZE; i++) {
      // A button with no model keeps only its base caption, so passing fewer models clears stale
      // totals.
      String text = "レジ" + (i + 1);
      if (i < models.size()) {
        TradeModel model = models.get(i);
        text += "：" + model.getItemCount() + "行 \\" + Numbers.toString(model.getTrade().ctd_sales_price.toValue());
      }
      // The buttons exist only after panelItem is realized, so setModels and select must be called
      // after that.
      buttons[i].setText(text);
    }
  }

  /** index番目のボタンを押された状態にする */
  public void select(int index) {
    selected = index;
    for (int i = 0; i < SIZE; i++) buttons[i].setSelection(i == index);
  }

  /** ボタンが押された後にフォーカスを移すコントロール */
  public void setFocusTarget(Control target) {
    focusTarget = target;
  }

  public void addListener(Class<?> eventClass, Object target, String methodName) {
    notifier.addListener(eventClass, target, methodName);
  }
}
