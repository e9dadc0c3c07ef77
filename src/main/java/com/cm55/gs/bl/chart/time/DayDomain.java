/*
 * A time axis of count consecutive days from start; each slot is a single date, labelled as
 * month/day from EDate's getters.
 */
package com.cm55.gs.bl.chart.time;

import com.cm55.util.EDate;

/**
 * 日単位の時間軸。startからcount日。
 */
public class DayDomain extends TimeDomain<EDate> {

  private final EDate start;

  public DayDomain(String name, EDate start, int count) {
    super(name, count);
    this.start = start;
  }

  @Override
  public EDate getSlot(int index) {
    return start.addDays(index);
  }

  @Override
  public String getLabel(int index) {
    EDate date = getSlot(index);
    return date.getMonth() + "/" + date.getDay();
  }

  @Override
  protected EDate getSlotStart(int index) {
    // For index equal to count this gives the day after the last slot, which TimeDomain uses to
    // compute the end date.
    return getSlot(index);
  }
}
