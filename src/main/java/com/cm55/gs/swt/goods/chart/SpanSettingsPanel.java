/*
 * Offers the SpanType choices as a radio group. createTimeDomain turns the chosen span into a day
 * or month domain that ends with the current day or month. A change is remembered in a static
 * default and announced with SpanChangedEvent, so owners rebuild their domain and new panels start
 * on the last choice.
 */
package com.cm55.gs.swt.goods.chart;

import com.cm55.ui.LabeledItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.RadioGroup;
import com.cm55.ui.RadioItem;
import com.cm55.gs.bl.chart.time.DayDomain;
import com.cm55.gs.bl.chart.time.MonthDomain;
import com.cm55.gs.bl.chart.time.TimeDomain;
import com.cm55.gs.db.span.SpanType;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.util.EDate;
import com.cm55.util.EMonth;
import com.cm55.util.Bindable;
import com.cm55.util.EventHandler;

import org.eclipse.swt.events.SelectionEvent;

/** 期間設定 */
public class SpanSettingsPanel
extends BaseEditor {

  /** 期間ラジオボタン */
  @Bindable
  public RadioGroup spanRadio;
  
  /**
   * The labels come from SpanType.getLabels. The vertical flag is passed to RadioItem.
   */
  public SpanSettingsPanel(boolean vertical) {
    panelItem = new PanelItem(this,
        new LabeledItem(null, "集計期間",
            new RadioItem("spanRadio", SpanType.getLabels(),
                "parameterChanged", vertical)));
  }

  @Override
  protected void setup() {
  
    // Restores the span chosen last in any instance; at first this is DAYS_30.
    spanRadio.select(defaultSpanIndex);
  }
  
  /** 
   * 初期値。{@link SpanType#DAYS_30}
   */
  private static int defaultSpanIndex = SpanType.DAYS_30.ordinal();
  
  /** 時間範囲を作成する */
  public TimeDomain createTimeDomain() {
    // The radio index is used as the SpanType ordinal, so the labels must be in values() order.
    SpanType span = SpanType.values()[spanRadio.getSelectionIndex()];
    
    // 日付指定
    if (!span.isMonthly()) {
      // 本日
      EDate startDate = new EDate();
      // 本日だから差し引く
      startDate = startDate.addDays(-(span.count() - 1));
      // For a daily span of 7, the start is 6 days before today, giving 7 days including today.
      return new DayDomain("", startDate, span.count());
    }
    
    // 月指定
    EDate startDate = new EDate().withDay(1).addMonths(-(span.count() - 1));
    // For a monthly span of 3, the first of the current month moves back 2 months, covering those
    // two months and the current one.
    return new MonthDomain("", new EMonth(startDate), span.count());
  }
  
  @EventHandler
  public void parameterChanged(SelectionEvent e) {
    // Stores the choice for panels created later, then tells owners to rebuild their domain.
    defaultSpanIndex = spanRadio.getSelectionIndex();
    
    fireEvent(new SpanChangedEvent());
  }
  
  /** 期間変化を通知するイベント */
  public class SpanChangedEvent {
  }

}
