/*
 * Drives the goods column-settings window opened from the main window: creating, editing, sorting
 * by, choosing and deleting named column settings over three goods that have staple kinds. The
 * first pass builds two settings and selects one. The main window is then opened again on a new
 * session over the same named in-memory database, which checks that the settings and the choice
 * were stored, and deleting steps through what remains back to the defaults. headers reads the
 * grid's column titles, and choose and setting drive the setting dialog's lists and buttons.
 */
package com.cm55.gs.swt.goods;

import static com.cm55.ui.SwtDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.StapleKindRecord;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;

/** 主ウィンドウの「列設定」 */
class GoodsColumnPanelTest {

  final Database db = new Database("jdbc:h2:mem:nodesColumns;DB_CLOSE_DELAY=-1");
  final Display display = Display.getDefault();

  @AfterEach
  void disposeShells() {
    // Every shell is disposed so windows left by one test are not found by the next test's
    // lookups.
    for (Shell s: display.getShells()) s.dispose();
  }

  static List<String> headers(Shell w) {
    List<String> list = new ArrayList<>();
    for (TableColumn c: find(w, Table.class, t -> true).getColumns()) list.add(c.getText());
    return list;
  }

  /** 設定ダイアログのlist番目の一覧のrow行目を選ぶ */
  static void choose(Shell d, int list, int row) {
    List<org.eclipse.swt.widgets.List> lists = new ArrayList<>();
    // ArrayList.add returns true, so the predicate is always false: the search never stops at a
    // match and gathers every List it visits in visit order, with index 0 the chosen columns and 1
    // the candidates, as used here.
    find(d, org.eclipse.swt.widgets.List.class, l -> !lists.add(l));
    lists.get(list).select(row);
  }

  static void setting(Shell d, String title, int choice) {
    find(d, Text.class, t -> true).setText(title);
    // A negative choice adds no column, so the new setting keeps the default three.
    if (choice >= 0) {
      choose(d, 1, choice);
      press(d, "← 追加");
    }
    press(d, "OK");
  }

  @Test
  void createEditSortChooseAndDeleteSettings() {
    DbSession session = db.openSession();
    StapleKindRecord.StapleKindStore kinds = session.getStore(StapleKindRecord.class);
    GoodsRecord.Store goods = session.getStore(GoodsRecord.class);
    // Codes 1 to 3 follow the array order; two goods share the kind 季節.
    String[][] data = { {"りんご", "季節"}, {"みかん", "定番"}, {"ばなな", "季節"} };
    for (int i = 0; i < data.length; i++) {
      StapleKindRecord kind = kinds.create();
      kind.stk_name = data[i][1];
      kind.insert(null);
      GoodsRecord g = goods.create();
      g.gds_code = i + 1;
      g.gds_name = data[i][0];
      g.gds_staple_kind_id = kind.f_id;
      g.insert(null);
    }
    session.commit(null);

    when("列設定", w -> {
      assertEquals(List.of("コード", "商品名", "JANコード"), headers(w));
      assertFalse(enabled(w, "設定編集"));
      // Row 4 of the candidate list is the staple-kind column, which becomes a fourth header.
      when("表示列設定", d -> setting(d, "区分付き", 4));
      press(w, "新規設定");
      assertEquals(List.of("コード", "商品名", "JANコード", "定番区分"), headers(w));
      when("表示列設定", d -> {
        // Row 2 is JANコード; once it is removed, row 2 is the staple kind, whose order is then
        // flipped.
        choose(d, 0, 2);
        press(d, "除く");
        choose(d, 0, 2);
        press(d, "昇順/降順");
        press(d, "OK");
      });
      press(w, "設定編集");
      assertEquals(List.of("コード", "商品名", "定番区分"), headers(w));

      press(w, "列ソート");
      pick(w, "商品名");
      // By name, the hiragana order ばなな, みかん, りんご gives codes 3, 2, 1.
      assertEquals(List.of("3", "2", "1"), rows(w));
      press(w, "列ソート");
      pick(w, "定番区分(降順)", "商品名");
      // Descending staple kind puts 定番 (code 2) first, then the two 季節 goods by name, 3 before 1.
      assertEquals(List.of("2", "3", "1"), rows(w));

      when("表示列設定", d -> setting(d, "基本", -1));
      press(w, "新規設定");
      assertEquals(3, headers(w).size());
      press(w, "列設定選択");
      pick(w, "区分付き");
      press(w, "閉じる");
    });
    press(Main.createMainWindow(display, session), "列設定");

    // The settings and the choice are kept; deleting steps to the next, then to the defaults.
    when("列設定", w -> {
      assertNotNull(find(w, Label.class, l -> l.getText().equals("区分付き")));
      assertEquals(List.of("コード", "商品名", "定番区分"), headers(w));
      // Each deletion moves to the next setting: first 基本, then the default entry.
      for (String next: new String[] {"基本", "※デフォルト"}) {
        when("確認", d -> press(d, "はい"));
        press(w, "設定削除");
        assertNotNull(find(w, Label.class, l -> l.getText().equals(next)));
      }
      assertEquals(List.of("コード", "商品名", "JANコード"), headers(w));
      press(w, "閉じる");
    });
    press(Main.createMainWindow(display, db.openSession()), "列設定");
  }
}
