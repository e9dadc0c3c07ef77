/*
 * Holds a start date and an end date in final fields; the constructor stores them as given, with
 * no check of order or null.
 */
package com.cm55.gs.db.tspan;

import com.cm55.util.EDate;

/**
 * 日付の期間。開始日と終了日の両方を含む。
 */
public class DateSpan {

  private final EDate start, end;

  public DateSpan(EDate start, EDate end) {
    this.start = start;
    this.end = end;
  }

  public EDate getStart() {
    return start;
  }

  public EDate getEnd() {
    return end;
  }
}
