package com.cm55.gs.dev.rp;

import java.util.List;

/**
 * STAND-IN for the receipt printer with the cash drawer attached to it.
 * The real devices are not available here: this writes what the printer would print, and the opening of the
 * drawer, to standard output. What a receipt says is made by the project's code (gs.swt.customer.slip.SlipPrinter).
 */
public class ReceiptPrinter {

  /** 印字の桁数 */
  public static final int COLUMNS = 40;

  /**
   * 行を印字して用紙を切る。#で始まる行は指示（#center #left で寄せ、#tall #normal で文字の高さ）で、印字しない。
   */
  public void print(List<String> lines) {
    boolean center = false;
    for (String line: lines) {
      switch (line) {
        case "#center": center = true; continue;
        case "#left": center = false; continue;
        case "#tall": case "#normal": continue;
        default:
      }
      int pad = center ? Math.max(0, (COLUMNS - width(line)) / 2) : 0;
      System.out.println("[printer] " + " ".repeat(pad) + line);
    }
    System.out.println("[printer] ---- cut ----");
  }

  /** JANコードのバーコードと、その下に数字を印字する */
  public void printBarcode(String jan) {
    System.out.println("[printer] |||| barcode JAN " + jan + " ||||");
    System.out.println("[printer] " + jan);
    System.out.println("[printer] ---- cut ----");
  }

  /** ドロアを開ける */
  public void openDrawer() {
    System.out.println("[drawer] open");
  }

  private static int width(String s) {
    int w = 0;
    for (char c: s.toCharArray()) w += c < 0x80 || (0xFF61 <= c && c <= 0xFF9F) ? 1 : 2;
    return w;
  }
}
