package com.cm55.gs.dev.cd;

/**
 * STAND-IN for the customer pole display (a two-line display of 20 columns facing the customer).
 * The real device is not available here: this writes each pair of lines it would show to standard output.
 * What the lines say is made by {@link CustomerDisplay} (src/main).
 */
public class PoleDisplay {

  /** 二行を表示する */
  public void show(String line1, String line2) {
    System.out.println("[pole display] " + line1);
    System.out.println("[pole display] " + line2);
  }

  /** 表示を消して接続を閉じる */
  public void close() {
    System.out.println("[pole display] closed");
  }
}
