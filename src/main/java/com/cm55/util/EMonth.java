/*
 * Immutable year and month pair with a 1-based month. It can be taken from an EDate and gives back
 * its first day. Month arithmetic is done on the first day of the month through EDate, so rolling
 * over into the next year comes from LocalDate.
 */
package com.cm55.util;

import java.io.Serializable;

/**
 * 年月の値。月は1から始まる。
 */
@ValueObject
public class EMonth implements Serializable {
  private static final long serialVersionUID = 1L;

  private final int year;
  private final int month;

  /** その日付の年月 */
  public EMonth(EDate date) {
    this(date.getYear(), date.getMonth());
  }

  public EMonth(int year, int month) {
    this.year = year;
    this.month = month;
  }

  /** 月数を加える */
  public EMonth addMonths(int months) {
    // Example: 2024/11 plus 3 goes through 2024/11/01 to 2025/02/01 and gives 2025/02.
    return new EMonth(getFirstDate().addMonths(months));
  }

  /** 月の初日 */
  public EDate getFirstDate() {
    return new EDate(year, month, 1);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof EMonth && ((EMonth)o).year == year && ((EMonth)o).month == month;
  }

  @Override
  public int hashCode() {
    return year * 12 + month;
  }

  @Override
  public String toString() {
    // Zero-padded, for example 2024/05.
    return String.format("%04d/%02d", year, month);
  }
}
