/*
 * Collects session callbacks and later runs them, in the order they were added, on one new
 * session.
 */
package com.cm55.gs.orm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * コミットの後に行う処理。{@link #execute(Database)}が新たなセッションで全てを行い、コミットする。
 */
public class PendingActions {

  private final List<Consumer<DbSession>> actions = new ArrayList<>();

  public void add(Consumer<DbSession> action) {
    actions.add(action);
  }

  public void execute(Database database) {
    if (actions.isEmpty()) return;
    try (DbSession session = database.openSession()) {
      for (Consumer<DbSession> action: actions) action.accept(session);
      // A single commit follows all the actions. If one of them throws, the commit is skipped but
      // try-with-resources still closes the session.
      session.commit(null);
    }
  }
}
