/*
 * Collects per-item numeric totals across a fixed list of keys, then ranks and trims them for
 * charting. Callers add an item, keep the returned Holder and accumulate values per key index.
 * prepare then sorts once, by one key's value or by the sum over all keys in the chosen direction,
 * and keeps at most maxCount items. The getters read the list in its current order, which is
 * insertion order before prepare.
 */
package com.cm55.gs.bl.chart;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * グラフの集計結果。アイテム（T）ごとに、キー（K）ごとの値を持つ。
 * {@link #prepare()}で、順位付けのキーの値（-1なら全キーの合計）の順に並べ、最大件数に絞る。
 * 値の等しいアイテムは加えた順のまま。
 */
public class ChartResult<K, T> {

  private final List<K> keys;
  private final int rankKey;
  private final boolean ascending;
  private final int maxCount;
  private List<Holder<T>> holders = new ArrayList<>();
  private boolean prepared;

  /**
   * @param keys キー
   * @param rankKey 順位付けのキーの位置。-1なら全キーの合計
   * @param ascending 小さい順
   * @param maxCount 最大件数
   */
  public ChartResult(List<K> keys, int rankKey, boolean ascending, int maxCount) {
    this.keys = keys;
    this.rankKey = rankKey;
    this.ascending = ascending;
    this.maxCount = maxCount;
  }

  /** アイテムを加え、その値の入れ物を返す */
  public Holder<T> add(T object) {
    Holder<T> holder = new Holder<>(object, keys.size());
    holders.add(holder);
    return holder;
  }

  public int getKeyCount() {
    return keys.size();
  }

  public K getKey(int index) {
    return keys.get(index);
  }

  public int getItemCount() {
    return holders.size();
  }

  public T getItem(int index) {
    return holders.get(index).getObject();
  }

  public Holder<T> getHolder(int index) {
    return holders.get(index);
  }

  /** 順位の順に並べ、最大件数に絞る。二度目以降は何もしない */
  public void prepare() {
    // Sorting and trimming happen only once; items added after prepare are appended unsorted at
    // the end.
    if (prepared) return;
    prepared = true;
    Comparator<Holder<T>> order = Comparator.comparingDouble(h -> h.getRankValue(rankKey));
    // List.sort is stable and reversed only flips the comparison, so ties keep their insertion
    // order in both directions.
    holders.sort(ascending ? order : order.reversed());
    // For example, 12 items with maxCount 10 keep the first 10 after sorting; copying the subList
    // leaves holders as a list of its own rather than a view.
    if (holders.size() > maxCount) holders = new ArrayList<>(holders.subList(0, maxCount));
  }

  /** アイテムとそのキーごとの値 */
  public static class Holder<T> {
    private final T object;
    private final double[] values;

    Holder(T object, int keyCount) {
      this.object = object;
      // Values start at 0.0, with one slot per key, sized from the key count when the item was
      // added.
      this.values = new double[keyCount];
    }

    public T getObject() {
      return object;
    }

    public double getValue(int key) {
      return values[key];
    }

    /** キーの値に加える */
    public void add(int key, double value) {
      values[key] += value;
    }

    private double getRankValue(int key) {
      // Any negative key ranks by the sum. For example, values {2, 3, 5} rank by 10 with key -1
      // and by 3 with key 1.
      if (key >= 0) return values[key];
      double total = 0;
      for (double value: values) total += value;
      return total;
    }
  }
}
