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
import com.cm55.gs.setup.InitialSetup;
import com.cm55.gs.setup.TerminalReset;
import com.cm55.gs.swt.goods.staple.StapleKindPanel;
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
  }

  public static void main(String[] args) {
    Database database = new Database(System.getProperty("gs.db", "jdbc:h2:./gsdata/gs"));
    try (DbSession session = database.openSession()) {
      if (args.length == 0) {
        runMainWindow(session);
        return;
      }
      Consumer<DbSession> command = COMMANDS.get(args[0]);
      if (command == null) {
        System.err.println("usage: Main [" + String.join("|", COMMANDS.keySet()) + "]");
        System.exit(2);
      }
      command.accept(session);
    }
  }

  /** 主ウィンドウを開き、閉じられるまで戻らない */
  static void runMainWindow(DbSession session) {
    Display display = new Display();
    Shell shell = createMainWindow(display, session);
    shell.open();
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
    layout.fill = true;
    shell.setLayout(layout);
    for (Map.Entry<String, BiConsumer<Control, DbSession>> screen: SCREENS.entrySet()) {
      Button button = new Button(shell, SWT.PUSH);
      button.setText(screen.getKey());
      button.addListener(SWT.Selection, e -> screen.getValue().accept(button, session));
    }
    shell.pack();
    return shell;
  }
}
