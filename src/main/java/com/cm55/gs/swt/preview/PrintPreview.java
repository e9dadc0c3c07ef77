/*
 * Previews print books on an A4-sized area scaled to fit the canvas, with buttons to go back a
 * page, go forward a page and print. The preview painter is laid out at the screen's DPI. Printing
 * builds a second painter for the chosen printer's client area and DPI so the layout matches the
 * printer, then paints every page into one job. page is the shared state: turn clamps it, and the
 * paint listener and the title read it.
 */
package com.cm55.gs.swt.preview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;

import com.cm55.gs.print.PrintBook;
import com.cm55.gs.print.PrintPainter;
import com.cm55.gs.swt.BaseWindow;

/**
 * 帳票の印刷プレビュー（モードレス）。ページを送って見て、印刷できる。
 */
public class PrintPreview extends BaseWindow {

  private final PrintBook[] books;
  private final PrintPainter painter;
  private final Canvas canvas;
  private int page;

  /** プレビューを開く。nameは印刷ジョブの名前 */
  public static PrintPreview show(Shell parent, String name, PrintBook[] books) {
    PrintPreview preview = new PrintPreview(parent, name, books);
    preview.open();
    return preview;
  }

  private PrintPreview(Shell parent, String name, PrintBook[] books) {
    super(parent, "印刷プレビュー", null, true);
    addButton("閉じる", this::close);
    this.books = books;
    Point dpi = shell.getDisplay().getDPI();
    // Converts A4 from millimetres to screen pixels, using the horizontal and vertical DPI
    // separately.
    Rectangle area = new Rectangle(0, 0, PrintPainter.mm(PrintPainter.A4_WIDTH, dpi.x), PrintPainter.mm(PrintPainter.A4_HEIGHT, dpi.y));
    painter = new PrintPainter(books, area, dpi);
    canvas = new Canvas(content, SWT.DOUBLE_BUFFERED);
    canvas.addListener(SWT.Paint, e -> {
      Rectangle client = canvas.getClientArea();
      // Taking the smaller ratio keeps the whole page visible. For example, a canvas half as wide
      // as the page and just as tall gives a scale of 0.5.
      float scale = Math.min((float)client.width / area.width, (float)client.height / area.height);
      Transform transform = new Transform(e.gc.getDevice());
      transform.scale(scale, scale);
      e.gc.setTransform(transform);
      e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
      // The transform is already set, so the white fill uses page coordinates and scales together
      // with the page.
      e.gc.fillRectangle(area);
      painter.paint(e.gc, page);
      // The transform is reset and disposed on every paint because it holds a native resource.
      e.gc.setTransform(null);
      transform.dispose();
    });
    addButton("前頁", () -> turn(-1)).moveAbove(null);
    addButton("次頁", () -> turn(1)).moveAbove(null);
    addButton("印刷", () -> print(name)).moveAbove(null);
    // Code that holds the shell can reach this preview again through getData.
    shell.setData(this);
    shell.setSize(600, 800);
    updateTitle();
  }

  public PrintPainter getPainter() {
    return painter;
  }

  private void turn(int by) {
    // Clamps the page to 0 through pageCount minus 1. With 3 pages, next from page 2 stays at 2;
    // with 0 pages, max keeps the page at 0.
    page = Math.max(0, Math.min(painter.getPageCount() - 1, page + by));
    updateTitle();
    canvas.redraw();
  }

  private void updateTitle() {
    shell.setText("印刷プレビュー " + (page + 1) + " / " + painter.getPageCount());
  }

  private void print(String name) {
    // null means the print dialog was cancelled.
    PrinterData data = new PrintDialog(shell).open();
    if (data == null) return;
    Printer printer = new Printer(data);
    try {
      PrintPainter printPainter = new PrintPainter(books, printer.getClientArea(), printer.getDPI());
      printer.startJob(name);
      for (int i = 0; i < printPainter.getPageCount(); i++) {
        printer.startPage();
        // A new GC is created for each page and disposed before endPage.
        GC gc = new GC(printer);
        printPainter.paint(gc, i);
        gc.dispose();
        printer.endPage();
      }
      printer.endJob();
    } finally {
      // The printer is disposed even if painting throws.
      printer.dispose();
    }
  }
}
