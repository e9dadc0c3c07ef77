/*
 * Base time axis: subclasses supply slot values, labels and each slot's first day. From these this
 * class derives the overall date range and maps a date to its slot by scanning slot boundaries,
 * which is why getSlotStart must also accept index equal to count.
 */
package com.cm55.gs.bl.chart.time;

import com.cm55.util.EDate;

/**
 * グラフの時間軸。連続するcount個の区間（スロット）で、各スロットはSで表される。
 */
public abstract class TimeDomain<S> {

  private final String name;
  private final int count;

  protected TimeDomain(String name, int count) {
    this.name = name;
    this.count = count;
  }

  public String getName() {
    return name;
  }

  /** スロット数 */
  public int getCount() {
    return count;
  }

  /** スロット */
  public abstract S getSlot(int index);

  /** スロットのラベル */
  public abstract String getLabel(int index);

  /** スロットの最初の日。index==countなら最後のスロットの翌日 */
  protected abstract EDate getSlotStart(int index);

  /** 最初の日 */
  public EDate getStartDate() {
    return getSlotStart(0);
  }

  /** 最後の日（含む） */
  public EDate getEndDate() {
    // For example, three days from the 1st: slot 3 starts on the 4th, so the end date is the 3rd.
    return getSlotStart(count).addDays(-1);
  }

  /** 日付の属するスロット。範囲外なら-1 */
  public int indexOf(EDate date) {
    if (date.compareTo(getStartDate()) < 0) return -1;
    for (int i = 0; i < count; i++) {
      // The first slot whose next boundary is after the date contains it; dates on or after the
      // final boundary fall through to -1.
      if (date.compareTo(getSlotStart(i + 1)) < 0) return i;
    }
    return -1;
  }
}
