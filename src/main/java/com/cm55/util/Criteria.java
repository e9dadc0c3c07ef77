/*
 * Tracks progress as a tree. Each node has a step count, a child covers one step of its parent,
 * and done() on a child advances the parent by one. The progress ratio adds completed steps to the
 * fraction of the latest unfinished child, recursively down the tree. The listener given to the
 * root is passed to every child, and it is notified only when a child with a title is created.
 */
package com.cm55.util;

import java.util.function.Consumer;

/**
 * 進捗の木。処理の進み具合を表し、中断可能な処理に渡される（nullでよい）。
 * 子は親の一ステップを受け持ち、自身のステップ数を持つ。子のdone()で親が一つ進む。
 * 根にリスナを与えると、題名のある子が作られるたびに、全体の進捗率と題名の経路が通知される。
 */
public class Criteria {

  private final Criteria parent;
  private final String title;
  private final int steps;
  private final Consumer<String> listener;
  private int count;
  private boolean done;
  /** 最後に作成された子 */
  private Criteria current;

  public Criteria() {
    this(null);
  }

  /** 進捗を listener に "[ 25%] 個人名称 / スクランブル" の形で通知する根 */
  public Criteria(Consumer<String> listener) {
    this(null, null, 1, listener);
  }

  private Criteria(Criteria parent, String title, int steps, Consumer<String> listener) {
    this.parent = parent;
    this.title = title;
    this.steps = steps;
    this.listener = listener;
  }

  /** この一ステップを受け持つ、steps個のステップを持つ子を作る。titleはnullでよい */
  public Criteria createChild(String title, int steps) {
    current = new Criteria(this, title, steps, listener);
    if (title != null && listener != null) {
      // The ratio is taken from the root before the new child has done any work, so it reports
      // only completed work; for example, 0.25 prints as "[ 25%]" followed by the title path.
      listener.accept(String.format("[%3d%%] %s", (int)(root().ratio() * 100), current.path()));
    }
    return current;
  }

  /** 一ステップ進める */
  public void inc() {
    // The count is capped at steps, so calls to inc after the last step have no effect.
    if (count < steps) count++;
  }

  /** 完了。親を一ステップ進める */
  public void done() {
    // This guard lets done be called more than once, while the parent advances only once per
    // child.
    if (done) return;
    done = true;
    count = steps;
    if (parent != null) parent.inc();
  }

  /** 進み具合の分からない処理が動いていることを示す */
  public void activity() {
  }

  private Criteria root() {
    return parent == null ? this : parent.root();
  }

  /** 完了した割合。実行中の子の分を含む */
  private double ratio() {
    // A node with zero or negative steps counts as complete. Example: with steps 4, count 1 and a
    // current child that is half done, r is 1.5 and the ratio is 1.5 / 4 = 0.375. Only the latest
    // child contributes; earlier children that were never finished add nothing.
    if (done || steps <= 0) return 1;
    double r = count;
    if (current != null && !current.done) r += current.ratio();
    return Math.min(1, r / steps);
  }

  private String path() {
    String p = parent == null ? null : parent.path();
    // Nodes without a title are left out of the path, so the untitled root adds nothing and titles
    // are joined with " / ".
    if (title == null) return p;
    return p == null ? title : p + " / " + title;
  }
}
