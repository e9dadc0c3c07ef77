/*
 * Starts the program: it opens one database session for the whole run, then either shows a main
 * window with one button per screen or runs the command named by the first argument. COMMANDS and
 * SCREENS are filled once in the static block. As LinkedHashMaps they keep insertion order, which
 * sets both the order of names in the usage text and the order of buttons. Every command and
 * screen opener receives that same shared session, which try-with-resources closes when main
 * leaves the block.
 */
package com.cm55.gs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordSelection;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.setup.InitialSetup;
import com.cm55.gs.setup.TerminalReset;
import com.cm55.gs.swt.goods.chart.GoodsChartPanel;
import com.cm55.gs.swt.goods.chart.GoodsRankingPanel;
import com.cm55.gs.swt.goods.chart.SalesEfficiencyPanel;
import com.cm55.gs.swt.goods.salesHistory.SalesHistoryPanel;
import com.cm55.gs.swt.customer.receipt.ReceiveHistoryPanel;
import com.cm55.gs.swt.goods.staple.StapleKindPanel;
import com.cm55.gs.swt.goods.staple.StapleKindSettingPanel;
import com.cm55.gs.swt.goods.GoodsSelection;
import com.cm55.gs.swt.goods.GoodsColumnPanel;
import com.cm55.gs.swt.nodepanel.ClassTreePanel;
import com.cm55.gs.swt.register.RegisterPanel;
import com.cm55.gs.swt.receive.ReceiveEditor;
import com.cm55.util.Criteria;

/**
 * プログラムの開始。データベース（システムプロパティgs.dbのJDBC URL、無ければ./gsdataのH2ファイル）を開き、
 * 引数が無ければ主ウィンドウを、あればその名前の処理を行う。
 */
public class Main {

  /** 引数の名前と、その処理 */
  static final Map<String, Consumer<DbSession>> COMMANDS = new LinkedHashMap<>();

  /** 主ウィンドウのボタンの名前と、その画面を開く処理 */
  static final Map<String, BiConsumer<Control, DbSession>> SCREENS = new LinkedHashMap<>();

  static {
    COMMANDS.put("setup", s -> new InitialSetup(s).execute(new Criteria(System.out::println)));
    COMMANDS.put("reset-terminals", s -> new TerminalReset(s).resetTerminal());
    SCREENS.put("定番区分", StapleKindPanel::open);
    SCREENS.put("商品選択", GoodsSelection::open);
    // The IDs of the current goods selection are read when the button is clicked, not when the map
    // is built.
    SCREENS.put("定番区分設定", (c, s) -> new StapleKindSettingPanel.StapleKindSettingWindow(c).open(s, selectedGoodsIds(s)));
    SCREENS.put("分類", ClassTreePanel::open);
    SCREENS.put("列設定", GoodsColumnPanel::open);
    SCREENS.put("レジ", RegisterPanel::open);
    SCREENS.put("入金編集", ReceiveEditor::open);
    SCREENS.put("売上動向グラフ", (c, s) -> new GoodsChartPanel.GoodsSelectionChartPanel.GoodsSelectionChartDialog(c).setConnection(s));
    SCREENS.put("売上順位グラフ", (c, s) -> new GoodsRankingPanel.GoodsRankingSelectionPanel.GoodsRankingSelectionDialog(c).setConnection(s));
    SCREENS.put("販売効率グラフ", SalesEfficiencyPanel.SalesEfficiencyPanelEditor::open);
    SCREENS.put("入金履歴", (c, s) -> new ReceiveHistoryPanel.ReceiveHistoryWindow(c).open(s));
    SCREENS.put("販売履歴", (c, s) -> new SalesHistoryPanel.SalesHistoryWindow(c).open(s));
  }

  public static void main(String[] args) {
    // Without -Dgs.db the default URL points H2 at a file under ./gsdata, relative to the working
    // directory.
    Database database = new Database(System.getProperty("gs.db", "jdbc:h2:./gsdata/gs"));
    try (DbSession session = database.openSession()) {
      // The session stays open for as long as the main window is shown, because runMainWindow does
      // not return until the shell is disposed.
      if (args.length == 0) {
        runMainWindow(session);
        return;
      }
      // Only the first argument is looked at, and any further arguments are ignored.
      Consumer<DbSession> command = COMMANDS.get(args[0]);
      // An unknown name prints the known names joined by |, for example "usage: Main
      // [setup|reset-terminals]", and exits with status 2.
      if (command == null) {
        System.err.println("usage: Main [" + String.join("|", COMMANDS.keySet()) + "]");
        System.exit(2);
      }
      command.accept(session);
    }
  }

  /** 商品選択の商品のID */
  static Long[] selectedGoodsIds(DbSession session) {
    RecordSelection<GoodsRecord> selection = session.<GoodsRecord.Store>getStore(GoodsRecord.class).getSelection();
    // A null selection becomes an empty array, so callers always get an array.
    return selection == null ? new Long[0] : selection.getIds().toArray(new Long[0]);
  }

  /** 主ウィンドウを開き、閉じられるまで戻らない */
  static void runMainWindow(DbSession session) {
    // The terminal is opened on the shared session before the display and shell are created.
    Terminal.open(session);
    Display display = new Display();
    Shell shell = createMainWindow(display, session);
    shell.open();
    // Standard SWT event loop: it dispatches pending events and sleeps when there are none, until
    // the shell is disposed, and only then is the display disposed.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
    display.dispose();
  }

  /** 画面ごとにボタンを一つ持つ主ウィンドウ（まだ開かない） */
  public static Shell createMainWindow(Display display, DbSession session) {
    Shell shell = new Shell(display);
    shell.setText("GS");
    RowLayout layout = new RowLayout(SWT.VERTICAL);
    // In a vertical RowLayout, fill gives every button the same width, producing one column of
    // equal-width buttons.
    layout.fill = true;
    shell.setLayout(layout);
    for (Map.Entry<String, BiConsumer<Control, DbSession>> screen: SCREENS.entrySet()) {
      Button button = new Button(shell, SWT.PUSH);
      button.setText(screen.getKey());
      // The lambda captures this button and passes it as the Control argument of the screen
      // opener, together with the shared session.
      button.addListener(SWT.Selection, e -> screen.getValue().accept(button, session));
    }
    // pack sizes the shell to fit its buttons; the caller still has to open it.
    shell.pack();
    return shell;
  }
}
