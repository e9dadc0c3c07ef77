/*
 * Splits the books into pages once, at construction, using the device's page rectangle and DPI to
 * work out how many rows fit, then draws any page on demand. paint lays out the title, header row,
 * separator, body rows and page counter, converting millimetres and points to pixels with the same
 * DPI, so preview and printer output share one layout. Page numbers count across all books.
 */
package com.cm55.gs.print;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * 帳票をページに分けて描く。ページの大きさとDPIを与え、プレビューの画面にもプリンタにも同じように描く。
 * 帳票ごとに新しいページから始まる。各ページは上端に題名と列見出し、下端にページ番号を持つ。
 */
public class PrintPainter {

  /** プレビューのページ（A4縦）の大きさ（ミリメートル） */
  public static final int A4_WIDTH = 210, A4_HEIGHT = 297;

  /**
   * Margin on every side, in millimetres; mm() converts it to pixels separately for each axis.
   */
  private static final int MARGIN = 15;
  /**
   * Font sizes in points, from which the row and title heights are derived.
   */
  private static final int BODY_POINTS = 10, TITLE_POINTS = 14;

  private final Rectangle page;
  private final Point dpi;
  /**
   * One list over all books in order; the indexes passed to paint and getPageRows refer to it.
   */
  private final List<Page> pages = new ArrayList<Page>();

  /** 一つのページに描く、帳票の行の範囲 */
  private static class Page {
    final PrintBook book;
    final int start, end;

    Page(PrintBook book, int start, int end) {
      this.book = book;
      this.start = start;
      this.end = end;
    }
  }

  /** pageはページ全体の領域（ピクセル）、dpiはその装置のもの */
  public PrintPainter(PrintBook[] books, Rectangle page, Point dpi) {
    this.page = page;
    this.dpi = dpi;
    // Rows per page are the page height minus top and bottom margins, the title, the header row
    // and the page-number line, divided by row height, with a minimum of 1; e.g. an 841 px A4 page
    // at 72 dpi has 42 px margins, a 28 px title and 15 px rows, so (841-84-28-30)/15 = 46.
    int perPage = Math.max(1, (page.height - 2 * mm(MARGIN, dpi.y) - titleHeight() - 2 * rowHeight()) / rowHeight());
    for (PrintBook book: books) {
      int count = book.getRows().size();
      int start = 0;
      // The do-while gives even a book with no rows one page, so its title and headers still
      // print.
      do {
        int end = Math.min(count, start + perPage);
        pages.add(new Page(book, start, end));
        start = end;
      } while (start < count);
    }
  }

  /** ミリメートルの長さのピクセル数 */
  public static int mm(int mm, int dpi) {
    // Millimetres times dpi divided by 25.4, truncated; e.g. mm(15, 300) = 45000/254 = 177 px.
    return mm * dpi * 10 / 254;
  }

  public int getPageCount() {
    return pages.size();
  }

  /** そのページの行（帳票の各行の、セルの値） */
  public List<List<String>> getPageRows(int index) {
    Page p = pages.get(index);
    List<List<String>> rows = new ArrayList<List<String>>();
    for (PrintRow row: p.book.getRows().subList(p.start, p.end)) {
      List<String> values = new ArrayList<String>();
      for (PrintCell cell: row.getCells()) values.add(cell.getValue());
      rows.add(values);
    }
    return rows;
  }

  private int rowHeight() {
    // 1.5 times the body font size, converting points at 72 per inch; e.g. 10 pt at 300 dpi gives
    // 62 px.
    return BODY_POINTS * dpi.y * 3 / 2 / 72;
  }

  private int titleHeight() {
    // Twice the title font size in pixels; e.g. 14 pt at 300 dpi gives 116 px.
    return TITLE_POINTS * dpi.y * 2 / 72;
  }

  /** index番目のページを、ページの領域の左上を原点としてgcに描く */
  public void paint(GC gc, int index) {
    Page p = pages.get(index);
    // Both fonts take the face of the device's own system font, so preview and printer each use
    // their default face.
    String fontName = gc.getDevice().getSystemFont().getFontData()[0].getName();
    // Fonts are created on each call and disposed in finally, because SWT fonts hold native
    // resources.
    Font body = new Font(gc.getDevice(), fontName, BODY_POINTS, SWT.NORMAL);
    Font titleFont = new Font(gc.getDevice(), fontName, TITLE_POINTS, SWT.BOLD);
    try {
      int left = page.x + mm(MARGIN, dpi.x), width = page.width - 2 * mm(MARGIN, dpi.x);
      int y = page.y + mm(MARGIN, dpi.y);
      gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
      gc.setFont(titleFont);
      Point size = gc.textExtent(p.book.getTitle());
      gc.drawText(p.book.getTitle(), left + (width - size.x) / 2, y, true);
      y += titleHeight();

      gc.setFont(body);
      int[] xs = columns(p.book.getHeaders(), left, width);
      List<String> titles = new ArrayList<String>();
      for (PrintHeader h: p.book.getHeaders()) titles.add(h.getTitle());
      drawRow(gc, p.book.getHeaders(), titles, xs, y);
      y += rowHeight();
      // The rule is drawn a sixth of a row above the first body row, just below the header text.
      gc.drawLine(left, y - rowHeight() / 6, left + width, y - rowHeight() / 6);
      for (List<String> row: getPageRows(index)) {
        drawRow(gc, p.book.getHeaders(), row, xs, y);
        y += rowHeight();
      }

      // Counts pages of all books together, e.g. 3 / 5.
      String number = (index + 1) + " / " + pages.size();
      size = gc.textExtent(number);
      // Placed one row above the bottom margin, in the space already reserved when rows per page
      // were computed.
      gc.drawText(number, left + (width - size.x) / 2, page.y + page.height - mm(MARGIN, dpi.y) - rowHeight(), true);
    } finally {
      body.dispose();
      titleFont.dispose();
    }
  }

  /** 各列の左端と、最後の列の右端 */
  private int[] columns(PrintHeader[] headers, int left, int width) {
    int[] xs = new int[headers.length + 1];
    xs[0] = left;
    for (int i = 0; i < headers.length; i++) {
      int w = headers[i].getWidth();
      // Negative widths are a percentage of the printable width, e.g. -25 of 600 px gives 150 px;
      // positive widths are millimetres.
      w = w < 0 ? width * -w / 100 : mm(w, dpi.x);
      // Clamped to the right margin, so a column that would overflow is narrowed, and one starting
      // at the edge gets zero width.
      xs[i + 1] = Math.min(left + width, xs[i] + w);
    }
    return xs;
  }

  private void drawRow(GC gc, PrintHeader[] headers, List<String> values, int[] xs, int y) {
    // Draws only as many cells as both the headers and the values have; extra values are dropped
    // and missing ones leave blanks.
    for (int i = 0; i < headers.length && i < values.size(); i++) {
      String text = values.get(i);
      int cellWidth = xs[i + 1] - xs[i];
      int textWidth = gc.textExtent(text).x;
      int x = xs[i];
      // Right and center offsets go negative when text is wider than its cell, and the clipping
      // below cuts off the overflow.
      if (headers[i].getAlign() == PrintHeader.RIGHT) x += cellWidth - textWidth;
      else if (headers[i].getAlign() == PrintHeader.CENTER) x += (cellWidth - textWidth) / 2;
      // Clipping keeps text inside its cell and row, and it is reset after each cell so later
      // drawing is not clipped.
      gc.setClipping(xs[i], y, cellWidth, rowHeight());
      gc.drawText(text, x, y, true);
      gc.setClipping((Rectangle)null);
    }
  }
}
