/*
 * Declares Task, a unit of work that reports progress through the Criteria it is given and returns
 * a result.
 */
package com.cm55.ui;

import com.cm55.util.Criteria;

/**
 * 進捗を示しながら行う処理
 */
public class Progress {

  /** 処理。criteriaに進捗を示す */
  public interface Task<T> {
    T execute(Criteria criteria);
  }
}
