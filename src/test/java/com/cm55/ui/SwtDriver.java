/*
 * Drives SWT screens from tests by sending the events that user input would raise. Opening a modal
 * shell blocks in that shell's own event loop, so when() is called before the opening action. It
 * polls every 20 ms for a visible shell with the title and then queues the action with asyncExec
 * inside that loop. find walks the widget tree depth-first, and the other helpers use it to locate
 * buttons, text fields, tables and trees.
 */
package com.cm55.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * テストから画面を操作する。モーダルのウィンドウやダイアログは、開く操作の前に{@link #when}で応答を予約する。
 */
public class SwtDriver {

  /** タイトルtitleのシェルが開いたら（そのイベントループの中で）actionを行う */
  public static void when(String title, Consumer<Shell> action) {
    // getCurrent returns null off the UI thread, so when() must be called from the thread that
    // runs the display.
    Display display = Display.getCurrent();
    display.timerExec(20, new Runnable() {
      // This counts the polls. After 500 polls at 20 ms each, about ten seconds, the missing shell
      // fails the test.
      int tries;
      @Override
      public void run() {
        for (Shell shell: display.getShells()) {
          // The first visible shell with the title is taken. Two pending reservations for the same
          // title would both act on it, which is why the tests nest reservations for shells of the
          // same name.
          if (shell.isVisible() && title.equals(shell.getText())) {
            // Run from the shell's own event loop, after open has returned.
            display.asyncExec(() -> action.accept(shell));
            return;
          }
        }
        if (++tries > 500) throw new AssertionError("no shell " + title);
        // The same runnable is rescheduled, so tries keeps counting.
        display.timerExec(20, this);
      }
    });
  }

  /** ラベルlabelの（有効な）ボタンを押す */
  public static void press(Composite in, String label) {
    Button button = find(in, Button.class, b -> label.equals(b.getText()));
    // notifyListeners fires even on a disabled button, so this assertion keeps the test from
    // pressing something a user could not press.
    assertTrue(button != null && button.isEnabled(), label + " is missing or disabled");
    button.notifyListeners(SWT.Selection, new Event());
  }

  public static boolean enabled(Composite in, String label) {
    return find(in, Button.class, b -> label.equals(b.getText())).isEnabled();
  }

  /** 入力欄に書いてOKを押す */
  public static void answer(Shell dialog, String text) {
    // The text goes into the first Text control found in the dialog.
    find(dialog, Text.class, t -> true).setText(text);
    press(dialog, "OK");
  }

  /** 表の行を選択する（クリックと同じ通知をする） */
  public static void select(Composite in, int row) {
    Table table = find(in, Table.class, t -> true);
    // setSelection sends no event, so Selection is raised here as a click would raise it.
    table.setSelection(row);
    table.notifyListeners(SWT.Selection, new Event());
  }

  /** 表の最初のカラムの文字列 */
  public static List<String> rows(Composite in) {
    Table table = find(in, Table.class, t -> true);
    List<String> list = new ArrayList<>();
    for (int i = 0; i < table.getItemCount(); i++) list.add(table.getItem(i).getText(0));
    return list;
  }

  /** ownerの開いているポップアップで、見出しをpathの順にたどった項目を選ぶ */
  public static void pick(Shell owner, String... path) {
    // Only the owner's child shells are searched. The first one that is visible and contains a
    // Tree is used.
    for (Shell popup: owner.getShells()) {
      Tree tree = find(popup, Tree.class, t -> true);
      if (!popup.isVisible() || tree == null) continue;
      TreeItem[] items = tree.getItems();
      TreeItem item = null;
      for (String label: path) {
        item = null;
        // The search continues after a match, so when labels repeat at a level, the last matching
        // item is taken.
        for (TreeItem i: items) if (label.equals(i.getText())) item = i;
        assertTrue(item != null, label);
        items = item.getItems();
      }
      tree.setSelection(item);
      // DefaultSelection is the event a double-click or Enter raises.
      tree.notifyListeners(SWT.DefaultSelection, new Event());
      return;
    }
    throw new AssertionError("no popup");
  }

  @SuppressWarnings("unchecked")
  public static <T extends Control> T find(Composite in, Class<T> cls, java.util.function.Predicate<T> test) {
    // The search is depth-first. A control is tested before its children, and the first match is
    // returned, or null when nothing matches.
    for (Control c: in.getChildren()) {
      if (cls.isInstance(c) && test.test((T)c)) return (T)c;
      if (c instanceof Composite) {
        T found = find((Composite)c, cls, test);
        if (found != null) return found;
      }
    }
    return null;
  }
}
