/*
 * A single cell value, with null stored as an empty string.
 */
package com.cm55.gs.print;

/**
 * 帳票の一つのセル
 */
public class PrintCell {

  private String value = "";

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value == null ? "" : value;
  }
}
