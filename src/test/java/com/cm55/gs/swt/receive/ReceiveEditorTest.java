/*
 * Edits the payments of a held sale through the payment editor opened from the main window. A 3000
 * sale is held on this terminal with a card method available. The test adds, replaces and deletes
 * payments and checks the status line. It also checks that non-cash payments over the total block
 * closing while a shortfall does not. Errors seen on close are collected, and the saved payment
 * entries are read back afterwards.
 */
package com.cm55.gs.swt.receive;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;
import com.cm55.ui.SwtDriver;

/** 入金編集：主ウィンドウから、この端末の保留中の販売の入金を編集する */
class ReceiveEditorTest {

  /** ポップアップの一覧からlabelを選ぶ */
  static void pick(Shell owner, String label) {
    for (Shell popup: owner.getShells()) {
      Tree tree = SwtDriver.find(popup, Tree.class, t -> true);
      if (!popup.isVisible() || tree == null) continue;
      for (TreeItem item: tree.getItems()) {
        if (!item.getText().equals(label)) continue;
        tree.setSelection(item);
        tree.notifyListeners(SWT.DefaultSelection, new Event());
        return;
      }
    }
    fail(label);
  }

  /** 追加で支払方法を選び金額を入力する */
  static void append(Shell shell, String method, String amount) {
    // The amount handler is queued before 追加 is pressed, because the amount dialog opens during
    // the press-and-pick that follows.
    SwtDriver.when("金額", d -> SwtDriver.answer(d, amount));
    SwtDriver.press(shell, "追加");
    pick(shell, method);
  }

  /** 閉じようとして、拒まれたエラーをerrorsに加える */
  static void close(Shell shell, List<String> errors) {
    // Records the first non-empty label of each error dialog, dismisses it, and asserts the window
    // stayed open.
    SwtDriver.when("エラー", d -> {
      errors.add(SwtDriver.find(d, Label.class, l -> l.getText().length() > 0).getText());
      SwtDriver.press(d, "OK");
    });
    SwtDriver.press(shell, "閉じる");
    assertFalse(shell.isDisposed());
  }

  static String status(Shell shell) {
    return SwtDriver.find(shell, Label.class, l -> l.getText().startsWith("合計金額")).getText();
  }

  @Test
  void editsPaymentsOfHeldSale() {
    // nanoTime makes the database name unique for each run.
    Database db = new Database("jdbc:h2:mem:receive" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
    try (DbSession session = db.openSession()) {
      Terminal terminal = Terminal.open(session);
      Staff staff = session.<Staff.Store>getStore(Staff.class).create();
      staff.write(null);
      GoodsRecord goods = session.<GoodsRecord.Store>getStore(GoodsRecord.class).create();
      goods.write(null);
      PaymentMethod card = session.<PaymentMethod.Store>getStore(PaymentMethod.class).create();
      card.cpm_name = "カード";
      card.write(null);
      TradeModel held = new TradeModel(session, terminal, staff);
      held.addGoods(goods, new GsPrice(3000), null, GsQuantity.ONE, null);
      // The held sale totals 3000 from one goods line; it is suspended and committed so the
      // payment editor can find it.
      held.suspend();
      session.commit(null);

      Shell main = Main.createMainWindow(Display.getDefault(), session);
      List<String> errors = new ArrayList<>();
      SwtDriver.when("販売時入金編集", shell -> {
        append(shell, "カード", "1000");
        assertEquals(List.of("カード"), SwtDriver.rows(shell));
        // 同じ方法は確認の後に変わる
        SwtDriver.when("確認", d -> SwtDriver.press(d, "はい"));
        append(shell, "カード", "2000");
        append(shell, "現金", "5000");
        assertEquals(List.of("カード", "現金"), SwtDriver.rows(shell));
        // Cash is shown as what the card leaves of the total, 3000 − 2000 = 1000, not as the 5000
        // typed.
        assertTrue(status(shell).startsWith("合計金額：3000　カード：2000　現金：1000"), status(shell));
        // With no row selected, 削除 is disabled.
        assertFalse(SwtDriver.enabled(shell, "削除"));
        SwtDriver.select(shell, 0);
        SwtDriver.when("確認", d -> SwtDriver.press(d, "はい"));
        SwtDriver.press(shell, "削除");
        assertEquals(List.of("現金"), SwtDriver.rows(shell));
        // 現金以外が合計を超えれば閉じられない
        append(shell, "カード", "4000");
        close(shell, errors);
        SwtDriver.when("確認", d -> SwtDriver.press(d, "はい"));
        append(shell, "カード", "2000");
        // 支払が足りなくても閉じられる（残りはレジが求める）
        SwtDriver.select(shell, 0);
        SwtDriver.when("確認", d -> SwtDriver.press(d, "はい"));
        SwtDriver.press(shell, "削除");
        SwtDriver.press(shell, "閉じる");
      });
      SwtDriver.press(main, "入金編集");
      main.dispose();
      // Only the over-total attempt produced an error.
      assertEquals(List.of("現金以外の支払が合計金額を超えています"), errors);

      PaymentEntry[] saved = session.<PaymentEntry.Store>getStore(PaymentEntry.class).findByTrade(held.getTrade().f_id);
      // Only the card payment of 2000 was saved for the held sale.
      assertEquals(1, saved.length);
      assertEquals("カード", saved[0].getMethod().cpm_name);
      assertEquals(2000, saved[0].crc_amount.toValue());
    }
  }
}
