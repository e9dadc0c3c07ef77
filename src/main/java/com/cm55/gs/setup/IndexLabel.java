/*
 * Turns a zero-based index into a letter label in the style of spreadsheet columns.
 */
package com.cm55.gs.setup;

/**
 * 番号の見出し。0→A、25→Z、26→AA、27→AB…（A〜Zによる全単射的26進）
 */
public class IndexLabel {

  public static String toLabel(int n) {
    StringBuilder buf = new StringBuilder();
    // Shifts to one-based, then takes letters from the right with digit values 1 to 26; e.g. 27
    // becomes 28, giving B and then A, so AB, while any negative input gives an empty string.
    for (n++; n > 0; n = (n - 1) / 26) {
      buf.insert(0, (char)('A' + (n - 1) % 26));
    }
    return buf.toString();
  }
}
