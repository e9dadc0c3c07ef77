/*
 * Immutable, ordered set of selected record ids. Copying into a LinkedHashSet keeps the given
 * order and drops duplicates, and the unmodifiable wrapper blocks changes.
 */
package com.cm55.gs.orm;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * レコードの選択。選択されたレコードのIDの集合で、ストアが選択時にリスナへ通知する。
 */
public class RecordSelection<T extends DbRecord> {

  private final Set<Long> ids;

  public RecordSelection(Set<Long> ids) {
    this.ids = Collections.unmodifiableSet(new LinkedHashSet<>(ids));
  }

  /** 選択されたレコードのID（選択の順） */
  public Set<Long> getIds() {
    return ids;
  }

  @Override
  public String toString() {
    return "RecordSelection " + ids;
  }
}
