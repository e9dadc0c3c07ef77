/*
 * Wraps an SWT date field and an optional none checkbox as a BaseEditor. Both controls call
 * changed, which fires a DateEvent carrying the current getDate result.
 */
package com.cm55.gs.swt.date;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;

import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.CheckItem;
import com.cm55.ui.DateItem;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.PanelItem;
import com.cm55.util.Bindable;
import com.cm55.util.EDate;

/**
 * 日付の選択。最初は今日。withNoneなら「指定無し」を選べる（その時の日付はnull）。
 * 変更されると{@link DateEvent}を通知する。
 */
public class DatePanel extends BaseEditor {

  /** 日付が変更された。dateは指定無しならnull */
  public static class DateEvent {
    public final EDate date;

    public DateEvent(EDate date) {
      this.date = date;
    }
  }

  @Bindable public DateTime dateField;
  @Bindable public Button noneButton;

  public DatePanel(boolean withNone) {
    panelItem = new PanelItem(this, new GroupLayout(
      new DateItem("dateField", "changed"),
      withNone ? new CheckItem("noneButton", "指定無し", "changed") : null));
  }

  /** 選択された日付。指定無しならnull */
  public EDate getDate() {
    // noneButton stays null for panels built without the none option, hence the null check.
    if (noneButton != null && noneButton.getSelection()) return null;
    return toDate(dateField);
  }

  /** DateTimeの日付 */
  public static EDate toDate(DateTime field) {
    // SWT months run from 0, so January's 0 becomes month 1 here.
    return new EDate(field.getYear(), field.getMonth() + 1, field.getDay());
  }

  private void changed() {
    fireEvent(new DateEvent(getDate()));
  }
}
