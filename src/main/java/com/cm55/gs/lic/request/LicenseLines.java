/*
 * Holds received license lines, copying them on the way in and on the way out, and parses them
 * into a LicenseFields tree.
 */
package com.cm55.gs.lic.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * サーバから受け取ったライセンスの行。各行は「キー=値」の形で、キーの「.」はセクションを区切る。
 */
public class LicenseLines implements Serializable {
  private static final long serialVersionUID = 1L;

  private final ArrayList<String> lines;

  public LicenseLines(List<String> lines) {
    this.lines = new ArrayList<>(lines);
  }

  public List<String> getLines() {
    return new ArrayList<>(lines);
  }

  /** 全行のフィールド */
  public LicenseFields getFields() {
    LicenseFields fields = new LicenseFields("");
    for (String line: lines) {
      int eq = line.indexOf('=');
      // Lines with no "=" or starting with it are skipped. Splitting at the first "=" lets a value
      // contain "=" itself.
      if (eq <= 0) continue;
      fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
    }
    return fields;
  }
}
