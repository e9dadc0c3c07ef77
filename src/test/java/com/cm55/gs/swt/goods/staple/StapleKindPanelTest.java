/*
 * Opens the staple-kind editor from the main window against an in-memory H2 database and drives it
 * through its dialogs. Two kinds are seeded, and goods refer to the first one. The test adds,
 * renames, deletes and reorders kinds, then checks the saved order from a second session. Each
 * `when` handler is queued before the press that opens its window, and nested `when` calls prepare
 * the dialogs opened inside that window.
 */
package com.cm55.gs.swt.goods.staple;

import static com.cm55.ui.SwtDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.StapleKindRecord;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;

/** 主ウィンドウから定番区分を編集する */
class StapleKindPanelTest {

  /**
   * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while sessions come and go, so the
   * second session below reads the same data.
   */
  final Database db = new Database("jdbc:h2:mem:uiStaplePanel;DB_CLOSE_DELAY=-1");
  final Display display = Display.getDefault();

  @AfterEach
  void disposeShells() {
    // Disposing every shell after the test keeps leftover windows out of the next test's title and
    // widget lookups.
    for (Shell s: display.getShells()) s.dispose();
  }

  @Test
  void addRenameDeleteMoveAndOrderKeptAfterClose() {
    DbSession session = db.openSession();
    StapleKindRecord.StapleKindStore store = session.getStore(StapleKindRecord.class);
    // This kind gets a goods row pointing at it, so deleting it must be refused later; `free` has
    // no goods and can be deleted.
    StapleKindRecord used = store.create();
    used.stk_name = "定番";
    used.insert(null);
    StapleKindRecord free = store.create();
    free.stk_name = "廃番";
    free.stk_order = 1;
    free.insert(null);
    GoodsRecord goods = session.<GoodsRecord.Store>getStore(GoodsRecord.class).create();
    goods.gds_staple_kind_id = used.f_id;
    goods.insert(null);
    // Committing makes the seeded rows visible to the other session opened at the end.
    session.commit(null);

    // The confirmation shown on the way to the kind window is answered with はい, and the window's
    // own handler follows.
    when("確認", d -> press(d, "はい"));
    when("定番区分", w -> {
      when("新規定番区分", d -> press(d, "キャンセル"));
      press(w, "新規");
      // Cancelling the new-kind dialog adds nothing, so only the two seeded rows remain.
      assertEquals(List.of("定番", "廃番"), rows(w));
      when("新規定番区分", d -> answer(d, "季節"));
      press(w, "新規");

      // Row 0 is 定番, which is renamed to 定番品 by the edit dialog.
      select(w, 0);
      when("定番区分編集", d -> answer(d, "定番品"));
      press(w, "編集");
      // A name too long for the column is not saved: the old name stays and is written by flush.
      when("定番区分編集", d -> {
        when("エラー", e -> press(e, "OK"));
        answer(d, "x".repeat(41));
      });
      press(w, "編集");
      assertEquals(List.of("定番品", "廃番", "季節"), rows(w));

      // A kind used by goods is refused with a message.
      when("確認", d -> {
        when("エラー", e -> press(e, "OK"));
        press(d, "はい");
      });
      // Row 0 (定番品) is still selected and goods use it, so the confirmed delete ends in the error
      // dialog and the row stays.
      press(w, "削除");
      // Row 1 is 廃番, which no goods use, so this delete succeeds.
      select(w, 1);
      when("確認", d -> press(d, "はい"));
      press(w, "削除");
      assertEquals(List.of("定番品", "季節"), rows(w));

      // The selection is 季節 at the bottom. Moving it up gives 季節, 定番品 with 上へ disabled, 下へ puts it
      // back with 下へ disabled, and the last 上へ leaves 季節, 定番品.
      press(w, "上へ");
      assertFalse(enabled(w, "上へ"));
      press(w, "下へ");
      assertFalse(enabled(w, "下へ"));
      press(w, "上へ");
      assertEquals(List.of("季節", "定番品"), rows(w));
      press(w, "閉じる");
    });
    // Pressing the main-window button runs the handlers queued above; the kinds are read back only
    // after 閉じる.
    press(Main.createMainWindow(display, session), "定番区分");

    // Another session sees the committed kinds, in the saved order.
    DbSession other = db.openSession();
    when("確認", d -> press(d, "はい"));
    when("定番区分", w -> {
      assertEquals(List.of("季節", "定番品"), rows(w));
      press(w, "閉じる");
    });
    press(Main.createMainWindow(display, other), "定番区分");
  }
}
