/*
 * Immutable calendar date with a 1-based month. It can be built from its parts, from a
 * java.util.Date read in the shared timeZone, or from today's date. Arithmetic goes through
 * LocalDate, so results are valid normalized dates, while the int constructor stores its values
 * unchecked. Ordering compares year, then month, then day, and equals uses that same ordering.
 */
package com.cm55.util;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日付（年月日）の値。月は1から始まる。
 */
@ValueObject
public class EDate implements Serializable, Cloneable, Comparable<EDate> {
  private static final long serialVersionUID = 1L;

  /** 日付を読み書きするタイムゾーン */
  public static TimeZone timeZone = TimeZone.getDefault();

  private final int year;
  private final int month;
  private final int day;

  /** 今日 */
  public EDate() {
    this(new Date());
  }

  public EDate(Date javaDate) {
    Calendar cal = Calendar.getInstance(timeZone);
    cal.setTime(javaDate);
    this.year = cal.get(Calendar.YEAR);
    // Calendar.MONTH is 0-based, so one is added to keep months in the range 1 to 12.
    this.month = cal.get(Calendar.MONTH) + 1;
    this.day = cal.get(Calendar.DAY_OF_MONTH);
  }

  public EDate(int year, int month, int day) {
    this.year = year;
    this.month = month;
    this.day = day;
  }

  private EDate(LocalDate d) {
    this(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
  }

  public int getYear() {
    return year;
  }

  public int getMonth() {
    return month;
  }

  public int getDay() {
    return day;
  }

  private LocalDate toLocalDate() {
    // LocalDate.of throws DateTimeException when the stored fields are not a real date, such as
    // month 13, so every arithmetic method fails for such a value.
    return LocalDate.of(year, month, day);
  }

  public EDate addDays(int days) {
    return new EDate(toLocalDate().plusDays(days));
  }

  public EDate addMonths(int months) {
    // plusMonths clamps the day to the end of the month; for example, 2024/01/31 plus one month
    // gives 2024/02/29.
    return new EDate(toLocalDate().plusMonths(months));
  }

  public EDate addYears(int years) {
    return new EDate(toLocalDate().plusYears(years));
  }

  /** 同じ年月の指定日 */
  public EDate withDay(int day) {
    // Throws DateTimeException if the given day does not exist in this month.
    return new EDate(toLocalDate().withDayOfMonth(day));
  }

  @Override
  public Object clone() {
    return new EDate(year, month, day);
  }

  @Override
  public int compareTo(EDate that) {
    if (year != that.year) return Integer.compare(year, that.year);
    if (month != that.month) return Integer.compare(month, that.month);
    return Integer.compare(day, that.day);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof EDate && compareTo((EDate)o) == 0;
  }

  @Override
  public int hashCode() {
    // Equal dates give equal hashes. Example: 2024/05/01 gives (2024 * 12 + 5) * 31 + 1 = 753084.
    return (year * 12 + month) * 31 + day;
  }

  @Override
  public String toString() {
    return String.format("%04d/%02d/%02d", year, month, day);
  }
}
