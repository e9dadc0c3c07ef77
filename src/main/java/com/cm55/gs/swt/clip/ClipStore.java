/*
 * One shared instance keeps goods IDs in a LinkedHashSet, which keeps first-insertion order and
 * ignores repeats. put is synchronized, so concurrent calls add their IDs one call at a time.
 */
package com.cm55.gs.swt.clip;

import java.util.LinkedHashSet;
import java.util.Set;

import com.cm55.gs.orm.DbSession;

/**
 * クリップ。画面から送られた商品IDを、送られた順に重複なく保持する。
 */
public class ClipStore {

  private static final ClipStore instance = new ClipStore();

  public static ClipStore getInstance() {
    return instance;
  }

  private final Set<Long> ids = new LinkedHashSet<>();

  private ClipStore() {
  }

  /** 商品IDを加える */
  public synchronized void put(DbSession session, Long[] goodsIds) {
    // An ID that is already held keeps its first position, so put [3, 1] followed by [1, 2] leaves
    // 3, 1, 2.
    for (Long id: goodsIds) ids.add(id);
  }
}
