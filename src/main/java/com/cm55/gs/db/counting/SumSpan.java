/*
 * Pairs each aggregation span with its Range; labels is indexed by ordinal, so it must follow the
 * constant order.
 */
package com.cm55.gs.db.counting;

/**
 * 売上集計の期間の単位。
 */
public enum SumSpan {
  DAY(Range.DAY), MONTH(Range.MONTH), YEAR(Range.YEAR);

  /** 表示名（enumの順） */
  public static final String[] labels = { "日別", "月別", "年別" };

  /** 一つの集計の範囲 */
  public enum Range { DAY, MONTH, YEAR }

  public final Range range;

  SumSpan(Range range) {
    this.range = range;
  }
}
