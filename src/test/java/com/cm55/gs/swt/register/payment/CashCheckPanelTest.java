/*
 * Tests the cash count window reached from the register's extension menu. Cash and card balances
 * are seeded for the terminal, then counts for notes and the card are typed in. The first print is
 * refused because of a bad formula, and the total, calculated value and difference are checked
 * after the formula is corrected. The second print is captured from standard output and checked
 * for its heading, the card row and the overall difference.
 */
package com.cm55.gs.swt.register.payment;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.register.CashBalance;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;
import com.cm55.ui.SwtDriver;

/** レジの拡張メニューの現金類在高確認：金種と支払方法ごとの在高から合計、計算値、過不足を出し、印刷する */
class CashCheckPanelTest {

  /** 見出しlabelの行の入力欄に書く */
  static void type(Shell shell, String label, String value) {
    // Finds the label by exact text and writes into the control right after it among the parent's
    // children, which must be a Text.
    Label head = SwtDriver.find(shell, Label.class, l -> l.getText().equals(label));
    List<Control> row = Arrays.asList(head.getParent().getChildren());
    ((Text)row.get(row.indexOf(head) + 1)).setText(value);
  }

  @Test
  void countsAndPrints() {
    Database db = new Database("jdbc:h2:mem:cashcheck" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
    // The original standard output is kept so the finally block can restore it even if the test
    // fails.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    try (DbSession session = db.openSession()) {
      Terminal terminal = Terminal.open(session);
      PaymentMethod.Store methods = session.getStore(PaymentMethod.class);
      PaymentMethod card = methods.create();
      card.cpm_name = "カード";
      card.write(null);
      // The points method is looked up here, yet the window must still show no ポイント row.
      methods.getByType(PaymentMethod.Type.POINTS);
      CashBalance.Store balances = session.getStore(CashBalance.class);
      balances.add(terminal.f_id, methods.getByType(PaymentMethod.Type.CASH).f_id, new GsMoney(10000));
      // The calculated value is the seeded balances, 10000 cash plus 3000 card, which makes 13000.
      balances.add(terminal.f_id, card.f_id, new GsMoney(3000));
      session.commit(null);

      List<String> errors = new ArrayList<>();
      Shell main = Main.createMainWindow(Display.getDefault(), session);
      SwtDriver.when("レジ", w -> {
        SwtDriver.when("現金類在高確認", shell -> {
          assertNull(SwtDriver.find(shell, Label.class, l -> l.getText().equals("ポイント")));
          type(shell, "10000円", "1");
          type(shell, "1000円", "2+1");
          // "1000+" is an incomplete formula, so the first print must be refused with an error.
          type(shell, "カード", "1000+");
          SwtDriver.when("エラー", d -> {
            errors.add(SwtDriver.find(d, Label.class, l -> l.getText().length() > 0).getText());
            SwtDriver.press(d, "OK");
          });
          SwtDriver.press(shell, "印刷");
          // Card 1000+1500 = 2500. With 10000×1 and 1000×(2+1), the total is 15500, against 13000
          // calculated, for a difference of 2500.
          type(shell, "カード", "1000+1500");
          Label total = SwtDriver.find(shell, Label.class, l -> l.getText().equals("合計在高：15500　計算値：13000　過不足：2500"));
          // laid out again after the text changed: the whole text shows
          assertTrue(total.getSize().x >= total.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, total.getSize().toString());
          // Printing goes to standard output, which is captured with autoflush only around the
          // second print.
          System.setOut(new PrintStream(printed, true));
          SwtDriver.press(shell, "印刷");
          System.setOut(out);
          SwtDriver.press(shell, "閉じる");
        });
        SwtDriver.press(w, "拡張");
        // Item 1 of the register's extension menu opens the cash count window handled above; the
        // menu is hidden and the register closed afterwards.
        Menu menu = ((SalesRegisterPanel)w.getData()).extensionMenu.menu;
        menu.getItem(1).notifyListeners(SWT.Selection, new Event());
        menu.setVisible(false);
        w.close();
      });
      SwtDriver.press(main, "レジ");
      main.dispose();
      // Only the print with the bad formula produced an error.
      assertEquals(List.of("数式にエラーがあります"), errors);
      String slip = printed.toString();
      assertTrue(slip.contains("現金類在高確認") && slip.contains("カード"), slip);
      // (?s) lets .* cross lines. The Java string holds four backslashes, which the regex reads as
      // one literal backslash before 2,500 and the newline.
      assertTrue(slip.matches("(?s).*合計過不足 +\\\\2,500\n.*"), slip);
    } finally {
      System.setOut(out);
    }
  }
}
