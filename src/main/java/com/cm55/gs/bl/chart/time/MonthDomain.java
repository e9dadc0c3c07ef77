/*
 * A time axis of count consecutive months from start, labelled by EMonth's toString. A slot starts
 * on its month's first date, so getSlotStart(count) is the first day after the last month.
 */
package com.cm55.gs.bl.chart.time;

import com.cm55.util.EDate;
import com.cm55.util.EMonth;

/**
 * 月単位の時間軸。startからcountヶ月。
 */
public class MonthDomain extends TimeDomain<EMonth> {

  private final EMonth start;

  public MonthDomain(String name, EMonth start, int count) {
    super(name, count);
    this.start = start;
  }

  @Override
  public EMonth getSlot(int index) {
    return start.addMonths(index);
  }

  @Override
  public String getLabel(int index) {
    return getSlot(index).toString();
  }

  @Override
  protected EDate getSlotStart(int index) {
    return getSlot(index).getFirstDate();
  }
}
