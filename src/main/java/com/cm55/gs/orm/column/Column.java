package com.cm55.gs.orm.column;

/**
 * グリッドのカラム。行ごとの表示文字列を{@link JoinedSet}のレコードから得る。
 */
public interface Column {

  /** 寄せ。左 */
  int LEFT = 0;
  /** 寄せ。中央 */
  int CENTER = 1;
  /** 寄せ。右 */
  int RIGHT = 2;

  /** 見出し */
  String getTitle();

  /** 寄せ。LEFT, CENTER, RIGHTのいずれか */
  int getAlignment();

  /** rowの表示文字列。nullは空 */
  String getText(int row);
}
