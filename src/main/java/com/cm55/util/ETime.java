/*
 * Immutable time of day with the hour from 0 to 23, read from a java.util.Date or built from its
 * parts. Comparison, equality and hashing all use the number of seconds since midnight, so two
 * times are equal exactly when their totals match.
 */
package com.cm55.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 時刻（時分秒）の値。時は0から23。
 */
@ValueObject
public class ETime implements Serializable, Cloneable, Comparable<ETime> {
  private static final long serialVersionUID = 1L;

  private final int hour;
  private final int minute;
  private final int second;

  /** 現在時刻 */
  public ETime() {
    this(new Date());
  }

  public ETime(Date javaDate) {
    // Reads the date in EDate's shared time zone, so a date and a time taken from the same Date
    // agree.
    Calendar cal = Calendar.getInstance(EDate.timeZone);
    cal.setTime(javaDate);
    this.hour = cal.get(Calendar.HOUR_OF_DAY);
    this.minute = cal.get(Calendar.MINUTE);
    this.second = cal.get(Calendar.SECOND);
  }

  public ETime(int hour, int minute, int second) {
    this.hour = hour;
    this.minute = minute;
    this.second = second;
  }

  public int getHour() {
    return hour;
  }

  public int getMinute() {
    return minute;
  }

  public int getSecond() {
    return second;
  }

  @Override
  public Object clone() {
    return new ETime(hour, minute, second);
  }

  @Override
  public int compareTo(ETime that) {
    return Integer.compare(toSeconds(), that.toSeconds());
  }

  private int toSeconds() {
    // Example: 10:00:00 gives (10 * 60 + 0) * 60 + 0 = 36000, and 23:59:59 gives 86399, the
    // largest valid value.
    return (hour * 60 + minute) * 60 + second;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ETime && compareTo((ETime)o) == 0;
  }

  @Override
  public int hashCode() {
    return toSeconds();
  }

  @Override
  public String toString() {
    // Zero-padded 24-hour form, for example 09:05:03.
    return String.format("%02d:%02d:%02d", hour, minute, second);
  }
}
