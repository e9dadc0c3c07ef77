package com.cm55.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Checks that ETimestamp can be built from fields, from a date and time, from a Date and from the
 * current time, and checks its ordering, min and max, equality and text form.
 */
class ETimestampTest {

  @Test
  void buildsComparesAndFormats() {
    // a is one second before b.
    ETimestamp a = new ETimestamp(2026, 3, 5, 9, 7, 1);
    ETimestamp b = new ETimestamp(new EDate(2026, 3, 5), new ETime(9, 7, 2));
    assertEquals("2026/03/05 09:07:01", a.toString());
    assertTrue(a.compareTo(b) < 0);
    assertTrue(new ETimestamp(new EDate(2026, 3, 6)).compareTo(b) > 0);
    // min and max return one of the two instances, not a copy.
    assertSame(a, a.min(b));
    assertSame(b, a.max(b));
    assertEquals(a, new ETimestamp(2026, 3, 5, 9, 7, 1));
    assertNotEquals(a, b);
    // A timestamp built from a date alone is at midnight.
    assertEquals("2026/03/06 00:00:00", new ETimestamp(new EDate(2026, 3, 6)).toString());
  }

  @Test
  void fromDateAndNow() {
    // The calendar uses EDate.timeZone so that its fields match the expected text.
    Calendar cal = Calendar.getInstance(EDate.timeZone);
    cal.set(2025, Calendar.DECEMBER, 31, 23, 59, 58);
    cal.set(Calendar.MILLISECOND, 0);
    Date date = cal.getTime();
    ETimestamp t = new ETimestamp(date);
    assertEquals("2025/12/31 23:59:58", t.toString());
    // equal timestamps give the same instant, whatever the milliseconds of the Date they came from
    assertEquals(date.getTime(), t.toDate().getTime());
    assertEquals(new ETimestamp(2025, 12, 31, 23, 59, 58).toDate(), t.toDate());
    long now = System.currentTimeMillis();
    // The current time is allowed to differ by up to two seconds.
    assertTrue(Math.abs(new ETimestamp().toDate().getTime() - now) < 2000);
  }
}
