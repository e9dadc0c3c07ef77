/*
 * Measures text in display columns, with ASCII and half-width katakana taking one column and
 * everything else two, and builds padded or cut lines from those widths.
 */
package com.cm55.gs.dev;

import com.cm55.util.Numbers;

/**
 * 表示器やプリンタの一行の文字列。桁数は半角（ASCIIと半角カナ）を１、他を２と数える。
 */
public class DeviceText {

  /** 桁数 */
  public static int width(String s) {
    int w = 0;
    for (char c: s.toCharArray()) w += width(c);
    return w;
  }

  private static int width(char c) {
    return c < 0x80 || (0xFF61 <= c && c <= 0xFF9F) ? 1 : 2;
  }

  /** leftを左に、rightを右に寄せたcolumns桁の一行。収まらなければleftの末尾を切る（rightとの間に一桁空ける） */
  public static String line(String left, String right, int columns) {
    // Example: left "ABCDEFGH", right "R500" and 10 columns give room 6 and limit 5, so left is
    // cut to "ABCDE" and one space fills it to 6. If right alone is wider than columns, room is
    // negative and right comes back with nothing before it.
    int room = columns - width(right);
    int limit = right.isEmpty() ? room : room - 1;
    StringBuilder buf = new StringBuilder();
    int used = 0;
    for (char c: left.toCharArray()) {
      // A two-column character that would pass the limit is dropped, and the loop below fills its
      // place with spaces.
      if (used + width(c) > limit) break;
      buf.append(c);
      used += width(c);
    }
    while (used < room) {
      buf.append(' ');
      used++;
    }
    return buf.append(right).toString();
  }

  /** 円の金額。例えば1234は"\1,234" */
  public static String yen(int value) {
    return "\\" + Numbers.toString(value);
  }
}
