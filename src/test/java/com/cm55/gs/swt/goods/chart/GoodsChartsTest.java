/*
 * Checks the trend, ranking and efficiency charts for goods sold at the register, both through
 * their windows and through the creators that compute their data. The constructor records fixed
 * sales relative to today, then creates and opens the main window. open presses a chart button,
 * selects the four goods in the store and gives the chart shell a fixed size so its canvas has a
 * known area. radio, maxCount and list selection change a control and fire Selection by hand,
 * while listed and drawn read back the list items and the colours painted on the canvas.
 */
package com.cm55.gs.swt.goods.chart;

import static com.cm55.ui.SwtDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.bl.chart.ChartResult;
import com.cm55.gs.bl.chart.SalesEfficiencyModel;
import com.cm55.gs.bl.chart.time.DayDomain;
import com.cm55.gs.bl.summary.SalesEfficiencyCreator;
import com.cm55.gs.bl.summary.SalesRankingCreator;
import com.cm55.gs.bl.trade.SalesModelFactory;
import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.gs.db.Trace;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;
import com.cm55.util.EDate;
import com.cm55.util.ETime;

/** レジで売った商品の売上動向・売上順位・販売効率のグラフ */
class GoodsChartsTest {

  static final EDate TODAY = new EDate();
  /**
   * The colours the checks expect for the first, second and third charted goods, compared by drawn
   * against the canvas pixels.
   */
  static final RGB FIRST = new RGB(0x1f, 0x77, 0xb4), SECOND = new RGB(0xff, 0x7f, 0x0e), THIRD = new RGB(0x2c, 0xa0, 0x2c);

  final Display display = Display.getDefault();
  /**
   * The nanoTime suffix keeps each test instance on its own in-memory database.
   */
  final DbSession session = new Database("jdbc:h2:mem:charts" + System.nanoTime() + ";DB_CLOSE_DELAY=-1").openSession();
  final Terminal terminal = Terminal.open(session);
  final Staff staff = session.<Staff.Store>getStore(Staff.class).create();
  final GoodsRecord a = goods(1, "鉢"), b = goods(2, "土"), c = goods(3, "苗"), d = goods(4, "肥料");
  /**
   * Created and opened in the constructor after the sales, so the window starts with that data.
   */
  final Shell main;

  /** 30日の金額：鉢4000（数量4、2日）、土1500（3）、苗200（1）、肥料0（保留のみ）。40日前に苗2000 */
  GoodsChartsTest() {
    // The staff is written before any sale puts it on a trace.
    staff.write(null);
    // 鉢 reaches 4000 from 3×1000 today and 1×1000 yesterday, and 土 reaches 1500 from 1×500 and
    // 2×500; the 10×200 苗 sale 40 days back lies outside 30 days but inside six months, and the 肥料
    // trade is only suspended.
    sell(0, true, a, 3, 1000, b, 1, 500);
    sell(1, true, a, 1, 1000);
    sell(5, true, b, 2, 500, c, 1, 200);
    sell(40, true, c, 10, 200);
    sell(0, false, d, 5, 100);
    main = Main.createMainWindow(display, session);
    main.open();
  }

  @AfterEach
  void dispose() {
    for (Shell s: display.getShells()) s.dispose();
    session.close();
  }

  GoodsRecord goods(int code, String name) {
    GoodsRecord g = session.<GoodsRecord.Store>getStore(GoodsRecord.class).create();
    g.gds_code = code;
    g.gds_name = name;
    g.write(null);
    return g;
  }

  /** daysAgo日前の取引。lines は商品、数量、売価の繰り返し。completedでなければ保留 */
  void sell(int daysAgo, boolean completed, Object... lines) {
    TradeModel model = new TradeModel(session, terminal, staff);
    // The factory dates the trade daysAgo days before TODAY, at 10:00.
    new SalesModelFactory(session, TODAY.addDays(-daysAgo)).initialize(model, new ETime(10, 0, 0));
    // lines is read three at a time as goods, quantity and price; a length that is not a multiple
    // of three ends in an index or cast exception.
    for (int i = 0; i < lines.length; i += 3) {
      model.addGoods((GoodsRecord)lines[i], new GsPrice((Integer)lines[i + 2]), null, new GsQuantity((Integer)lines[i + 1]), null);
    }
    if (completed) {
      // A completed sale gets the terminal and staff on its trace, then getTransactions is called
      // and its result dropped.
      Trace trace = model.getTrace();
      trace.trc_terminal_id = terminal.f_id;
      trace.trc_staff_id = staff.f_id;
      model.getTransactions();
    } else {
      // Suspended trades add nothing to the sales figures checked here, which is why 肥料 stays at
      // 0.
      model.suspend();
    }
    session.commit(null);
  }

  Shell open(String button, String title) {
    press(main, button);
    // The selection is made after the window has opened, so the chart receives it as a change.
    session.<GoodsRecord.Store>getStore(GoodsRecord.class).select(this, a, b, c, d);
    Shell shell = Arrays.stream(display.getShells()).filter(s -> title.equals(s.getText())).findFirst().get();
    // A fixed size and a full relayout give the canvas a known area before drawn prints it.
    shell.setSize(900, 600);
    shell.layout(true, true);
    return shell;
  }

  /** 利用者と同じにラジオボタンを選ぶ */
  void radio(Shell shell, String label) {
    Button button = find(shell, Button.class, x -> label.equals(x.getText()));
    // Every sibling is cast to Button and only the chosen one is left selected, as in a radio
    // group; setSelection sends no event, so Selection is fired afterwards.
    for (org.eclipse.swt.widgets.Control sib: button.getParent().getChildren()) ((Button)sib).setSelection(sib == button);
    button.notifyListeners(SWT.Selection, new Event());
  }

  void maxCount(Shell shell, int count) {
    Spinner spinner = find(shell, Spinner.class, x -> true);
    spinner.setSelection(count);
    spinner.notifyListeners(SWT.Selection, new Event());
  }

  List<String> listed(Shell shell) {
    return Arrays.asList(find(shell, org.eclipse.swt.widgets.List.class, x -> true).getItems());
  }

  /** キャンバスに描かれた色 */
  Set<RGB> drawn(Shell shell) {
    Canvas canvas = find(shell, Canvas.class, x -> true);
    // The canvas is printed into an image of its own size; the GC and the image are disposed once
    // the pixel data has been copied out.
    Image image = new Image(display, canvas.getSize().x, canvas.getSize().y);
    GC gc = new GC(image);
    canvas.print(gc);
    gc.dispose();
    ImageData data = image.getImageData();
    image.dispose();
    Set<RGB> colors = new java.util.HashSet<>();
    for (int x = 0; x < data.width; x++) {
      // Each pixel is mapped through the palette, so the set holds every distinct colour painted,
      // background included.
      for (int y = 0; y < data.height; y++) colors.add(data.palette.getRGB(data.getPixel(x, y)));
    }
    return colors;
  }

  @Test
  void trendOfSelectedGoodsByDayAndMonth() {
    Shell shell = open("売上動向グラフ", "商品売上動向グラフ");
    radio(shell, "30日");
    radio(shell, "上から");
    maxCount(shell, 5);
    // With five allowed, all four goods are listed, 肥料 too, although its completed sales are zero.
    assertEquals(List.of("1：鉢", "2：土", "3：苗", "4：肥料"), listed(shell));
    maxCount(shell, 2);
    assertEquals(List.of("1：鉢", "2：土"), listed(shell));
    Set<RGB> colors = drawn(shell);
    // With two goods, only the first two colours appear on the canvas.
    assertTrue(colors.contains(FIRST) && colors.contains(SECOND) && !colors.contains(THIRD));
    radio(shell, "下から");
    // From the bottom, 肥料 (0) comes before 苗 (200).
    assertEquals(List.of("4：肥料", "3：苗"), listed(shell));
    // Monthly: the sale 40 days ago counts, so 苗 (2200) passes 土 (1500).
    radio(shell, "6ヶ月");
    radio(shell, "上から");
    assertEquals(List.of("1：鉢", "3：苗"), listed(shell));

    // Choosing a listed goods selects it in the store, and the chart keeps its candidates.
    org.eclipse.swt.widgets.List list = find(shell, org.eclipse.swt.widgets.List.class, x -> true);
    list.select(1);
    list.notifyListeners(SWT.Selection, new Event());
    // Choosing row 1 makes 苗 the store's only selection, yet the list still holds the two goods
    // charted before.
    assertEquals(Set.of(c.f_id), session.<GoodsRecord.Store>getStore(GoodsRecord.class).getSelection().getIds());
    assertEquals(List.of("1：鉢", "3：苗"), listed(shell));
    // A longer name, chosen after the emptied list is shown: once GTK has measured the new items, the list is
    // laid out again and shows it whole.
    session.<GoodsRecord.Store>getStore(GoodsRecord.class).select(this);
    while (display.readAndDispatch());
    // The store is emptied and events are dispatched first, so the list is shown empty before the
    // long name arrives.
    session.<GoodsRecord.Store>getStore(GoodsRecord.class).select(this, goods(101, "園芸用の培養土"));
    assertEquals(List.of("101：園芸用の培養土"), listed(shell));
    while (display.readAndDispatch());
    // After dispatching, the list must be at least as wide as its preferred width, so the long
    // name is not cut off.
    assertTrue(list.getSize().x >= list.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, list.getSize().toString());
  }

  @Test
  void rankingOfSelectedGoods() {
    Shell shell = open("売上順位グラフ", "商品売上順位グラフ");
    radio(shell, "30日");
    radio(shell, "上から");
    maxCount(shell, 5);
    assertEquals(List.of("1：鉢", "2：土", "3：苗", "4：肥料"), listed(shell));

    SalesRankingCreator creator = new SalesRankingCreator(session);
    creator.setGoodsIds(Set.of(a.f_id, b.f_id, c.f_id, d.f_id));
    creator.setMaxCount(3);
    // The day domain starts 29 days back and spans 30 days, so it ends today.
    creator.setTimeDomain(new DayDomain("", TODAY.addDays(-29), 30));
    ChartResult<String, GoodsRecord> result = creator.create();
    result.prepare();
    assertEquals(3, result.getItemCount());
    // Each holder's value 0 is the amount and value 1 the quantity, in falling amount order; the
    // maximum of three drops 肥料.
    double[][] expected = {{4000, 4}, {1500, 3}, {200, 1}};
    for (int i = 0; i < 3; i++) {
      assertEquals(expected[i][0], result.getHolder(i).getValue(0));
      assertEquals(expected[i][1], result.getHolder(i).getValue(1));
    }
  }

  @Test
  void efficiencyAspectsAndRedraw() {
    Shell shell = open("販売効率グラフ", "販売効率グラフ");
    // In this window the list holds the four aspects rather than goods.
    assertEquals(List.of("売上金額", "販売数量", "販売回数", "販売日率(%)"), listed(shell));
    Set<RGB> before = drawn(shell);
    assertTrue(before.contains(FIRST));
    org.eclipse.swt.widgets.List list = find(shell, org.eclipse.swt.widgets.List.class, x -> true);
    list.select(3);
    list.notifyListeners(SWT.Selection, new Event());
    // Choosing the fourth aspect must change the painted colours.
    assertNotEquals(before, drawn(shell));

    SalesEfficiencyCreator creator = new SalesEfficiencyCreator(session);
    creator.setGoodsIds(Set.of(a.f_id, b.f_id));
    creator.setTimeDomain(new DayDomain("", TODAY.addDays(-29), 30));
    SalesEfficiencyModel model = creator.create();
    assertEquals("鉢", model.getGoods(0).gds_name);
    // For 鉢 within 30 days: amount 4000, quantity 3+1=4, two sales, and a sales-day rate of 2 days
    // out of 30 as a percentage, 200/30 or about 6.67.
    assertEquals(List.of(4000.0, 4.0, 2.0, 200 / 30.0), List.of(model.getValue(0, 0), model.getValue(0, 1), model.getValue(0, 2), model.getValue(0, 3)));
  }
}
