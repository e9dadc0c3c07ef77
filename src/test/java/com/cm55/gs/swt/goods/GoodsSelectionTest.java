/*
 * Opens the main window's goods selection dialog twice, searching first by code and then by name
 * or reading, and checks what ends up in the goods store's selection. The told listener records
 * each selection change the store reports, so the test can check the ids and count notifications:
 * one after the first pick and one more after the second. Rows are picked once by selecting a row
 * and once by simulated mouse clicks that mark rows.
 */
package com.cm55.gs.swt.goods;

import static com.cm55.ui.SwtDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordSelection;

/** 主ウィンドウの商品選択で、コードや名称・読みで商品を探して選ぶ */
class GoodsSelectionTest {

  /**
   * Id sets in the order the store reported them.
   */
  final List<Set<Long>> told = new ArrayList<>();

  void told(RecordSelection<GoodsRecord> selection) {
    told.add(selection.getIds());
  }

  @Test
  void searchByCodeOrNameAndPickIntoTheSelection() {
    DbSession session = new Database("jdbc:h2:mem:goodsselSelection;DB_CLOSE_DELAY=-1").openSession();
    GoodsRecord.Store store = session.getStore(GoodsRecord.class);
    GoodsRecord[] goods = new GoodsRecord[3];
    String[][] data = {{"1", "温州みかん", "ウンシュウミカン"}, {"2", "りんご", "リンゴ"}, {"12", "伊予柑", "イヨカン"}};
    for (int i = 0; i < 3; i++) {
      goods[i] = store.create();
      goods[i].gds_code = Integer.parseInt(data[i][0]);
      goods[i].gds_name = data[i][1];
      goods[i].gds_yomi = data[i][2];
      goods[i].insert(null);
    }
    // The store is given the listener through the name of the told method, so the string and the
    // method name must stay the same.
    store.addListener(RecordSelection.class, this, "told");
    Shell main = Main.createMainWindow(Display.getDefault(), session);
    try {
      // By code: the one goods whose code is 2, picked by its row.
      when("商品選択", d -> {
        // Code 2 matches only the goods whose code is 2, not code 12.
        search(d, "2");
        assertEquals(List.of("2"), codes(d));
        select(d, 0);
        press(d, "選択");
      });
      press(main, "商品選択");
      assertEquals(List.of(Set.of(goods[1].f_id)), told);

      // By name or reading (hiragana finds the katakana reading); two marked rows are picked.
      when("商品選択", d -> {
        // かん matches 温州みかん by name and 伊予柑 by its reading イヨカン, while りんご is left out.
        search(d, "かん");
        assertEquals(List.of("1", "12"), codes(d));
        Table table = find(d, Table.class, t -> true);
        while (d.getDisplay().readAndDispatch());
        // 商品名 and 読み share the width that the sampled columns leave
        assertTrue(table.getColumn(2).getWidth() > 100, "" + table.getColumn(2).getWidth());
        // Each MouseDown lands one pixel inside the first cell of a row and marks it; the marked
        // rows are goods 0 and 2, as the selection check after the dialog confirms.
        for (int row = 0; row < 2; row++) {
          Rectangle r = table.getItem(row).getBounds(0);
          Event e = new Event();
          e.x = r.x + 1;
          e.y = r.y + 1;
          e.button = 1;
          table.notifyListeners(SWT.MouseDown, e);
        }
        press(d, "選択");
      });
      press(main, "商品選択");
      assertEquals(Set.of(goods[0].f_id, goods[2].f_id), store.getSelection().getIds());
      // The second pick added exactly one notification.
      assertEquals(2, told.size());
    } finally {
      main.dispose();
    }
  }

  static void search(Shell dialog, String text) {
    find(dialog, Text.class, t -> true).setText(text);
    press(dialog, "検索");
  }

  static List<String> codes(Shell dialog) {
    Table table = find(dialog, Table.class, t -> true);
    List<String> list = new ArrayList<>();
    for (int i = 0; i < table.getItemCount(); i++) list.add(table.getItem(i).getText(1));
    return list;
  }
}
