/*
 * Holds one payment method's counted and calculated amounts; Entries collects them in insertion
 * order and totals them.
 */
package com.cm55.gs.swt.register.count;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.cm55.gs.db.value.GsMoney;

/**
 * 在高確認の一件。支払方法ごとに、数えた在高と、レジの記録からの計算値。
 */
public class CountEntry {

  public final String name;
  public final GsMoney counted;
  public final GsMoney calculated;

  public CountEntry(String name, GsMoney counted, GsMoney calculated) {
    this.name = name;
    this.counted = counted;
    this.calculated = calculated;
  }

  /** 過不足。在高−計算値 */
  public GsMoney getDifference() {
    // Positive means more was counted than recorded: counted 10500 and calculated 10000 give 500,
    // and the reverse gives -500.
    return counted.subtract(calculated);
  }

  @Override
  public String toString() {
    return name + " 在高:" + counted + " 計算値:" + calculated;
  }

  /** 在高確認の全件 */
  public static class Entries implements Iterable<CountEntry> {

    private final List<CountEntry> list = new ArrayList<>();

    public void add(CountEntry entry) {
      list.add(entry);
    }

    @Override
    public Iterator<CountEntry> iterator() {
      return list.iterator();
    }

    /** 合計在高 */
    public GsMoney getTotal() {
      // Starts from ZERO, so an empty list totals zero.
      GsMoney total = GsMoney.ZERO;
      for (CountEntry e: list) total = total.add(e.counted);
      return total;
    }

    /** 計算値の合計 */
    public GsMoney getCalculated() {
      GsMoney total = GsMoney.ZERO;
      for (CountEntry e: list) total = total.add(e.calculated);
      return total;
    }

    public GsMoney getDifference() {
      // Equals the sum of each entry's difference, so differences of 500 and -200 give 300.
      return getTotal().subtract(getCalculated());
    }
  }
}
