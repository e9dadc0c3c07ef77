/*
 * Holds one printable table: a title, column headers, and rows whose cells line up with the
 * headers by position. Rows are appended through addRow and filled by the caller, and PrintPainter
 * reads the lists directly.
 */
package com.cm55.gs.print;

import java.util.ArrayList;
import java.util.List;

/**
 * 印刷する帳票。題名、列見出し、行からなる表で、{@link PrintPainter}がページに分けて描く。
 * 各ページには題名と列見出しが繰り返される。
 */
public class PrintBook {

  private String title = "";
  private PrintHeader[] headers = new PrintHeader[0];
  private final List<PrintRow> rows = new ArrayList<PrintRow>();

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public PrintHeader[] getHeaders() {
    return headers;
  }

  /** 列。行のセルはこの順に列に対応する */
  public void setHeaders(PrintHeader[] headers) {
    this.headers = headers;
  }

  /** 行を末尾に加える */
  public PrintRow addRow() {
    PrintRow row = new PrintRow();
    rows.add(row);
    return row;
  }

  public List<PrintRow> getRows() {
    // Returns the book's own list, so changes made through it reach the book.
    return rows;
  }
}
