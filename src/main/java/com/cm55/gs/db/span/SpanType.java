/*
 * Lists the reporting span choices, each with a display label, a unit of days or months and a
 * count. getLabels returns the labels in declaration order, so index i of the result matches
 * values()[i].
 */
package com.cm55.gs.db.span;

/**
 * 集計期間の種類。日単位あるいは月単位で、今日あるいは今月までの期間数。
 */
public enum SpanType {
  DAYS_7("7日", false, 7),
  DAYS_30("30日", false, 30),
  DAYS_90("90日", false, 90),
  MONTHS_6("6ヶ月", true, 6),
  MONTHS_12("12ヶ月", true, 12),
  MONTHS_24("24ヶ月", true, 24);

  private final String label;
  private final boolean monthly;
  private final int count;

  SpanType(String label, boolean monthly, int count) {
    this.label = label;
    this.monthly = monthly;
    this.count = count;
  }

  /** 月単位か */
  public boolean isMonthly() {
    return monthly;
  }

  /** 日数あるいは月数 */
  public int count() {
    return count;
  }

  /** ラベル。enumの順 */
  public static String[] getLabels() {
    SpanType[] values = values();
    String[] labels = new String[values.length];
    for (int i = 0; i < values.length; i++) labels[i] = values[i].label;
    return labels;
  }
}
