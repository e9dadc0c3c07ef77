/*
 * Stores a date-time to the second as an EDate plus an ETime, orders instances by date and then
 * time, and converts them to java.util.Date or formatted text through a Calendar in EDate's time
 * zone. Parts passed to constructors and parts returned by getters are cloned, so no caller shares
 * them with an instance.
 */
package com.cm55.util;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@ValueObject
public class ETimestamp implements Serializable, Cloneable, Comparable<ETimestamp>  {
  private static final long serialVersionUID = 2615541712261929020L;


  protected EDate date;

  protected ETime time;

  /**
   * Both parts come from one Date so they describe the same instant.
   */
  public ETimestamp() {
    Date javaDate = new Date();
    this.date = new EDate(javaDate);
    this.time = new ETime(javaDate);
  }

  public ETimestamp(Date javaDate) {
    this.date = new EDate(javaDate);
    this.time = new ETime (javaDate);
  }

  public ETimestamp(EDate date, ETime time) {
    this.date = (EDate)date.clone();
    this.time = (ETime)time.clone();
  }

  public ETimestamp(EDate date) {
    this.date = (EDate)date.clone();
    // With no time given, the timestamp starts at 00:00:00 of that day.
    this.time = new ETime(0,0,0);
  }

  public ETimestamp(int year, int month, int day, int hour, int minute, int second) {
    this.date = new EDate(year, month, day);
    this.time = new ETime(hour, minute, second);
  }

  public EDate getDate() {
    return (EDate)date.clone();
  }

  public ETime getTime() {
    return (ETime)time.clone();
  }

  @Override
  public Object clone() {
    return new ETimestamp(date, time);
  }

  @Override
  public int compareTo(ETimestamp that) {
    // The date decides first and the time only breaks ties, so 2020/01/02 00:00:00 sorts after
    // 2020/01/01 23:59:59.
    int r = this.date.compareTo(that.date);
    if (r != 0) return r;
    return this.time.compareTo(that.time);
  }

  public ETimestamp min(ETimestamp that) {
    // On a tie this instance is returned rather than the argument.
    if (compareTo(that) <= 0) return this; else return that;
  }

  public ETimestamp max(ETimestamp that) {
    if (compareTo(that) >= 0) return this; else return that;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ETimestamp)) return false;
    ETimestamp that = (ETimestamp)o;
    if (this.date.equals(that.date) && this.time.equals(that.time)) return true;
    return false;
  }

  /**
   * 既にDate, Timeはhashcodeの実装があるので、それを元にして簡単に実装する
   */
  @Override
  public int hashCode() {
    return date.hashCode() + time.hashCode();
  }

  @Override
  public String toString() {
    return format(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"));
  }

  public String format(Format format) {
    return format.format(toDate());
  }

  public Date toDate() {
    Calendar cal = createCalendar();
    // Calendar months are zero-based, so an EDate month of 3 is set as 2.
    cal.set(date.getYear(), date.getMonth() - 1, date.getDay());
    cal.set(Calendar.HOUR_OF_DAY, time.getHour());
    cal.set(Calendar.MINUTE, time.getMinute());
    cal.set(Calendar.SECOND, time.getSecond());
    // Calendar.getInstance starts at the current moment, so milliseconds are cleared to keep equal
    // timestamps giving equal Dates.
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  private static Calendar createCalendar() {
    return Calendar.getInstance(EDate.timeZone);
  }
}
