/*
 * Builds a small demo window from SwtFactory items: a status label, a titled group with a
 * checkbox, three size choices and a text field, and a right-aligned row of two buttons. Handlers
 * are bound by method name, so the strings passed to the factory must match the methods below.
 * Closing the window fires the dispose event, whose handler ends the process.
 */
package com.cm55.b.swt.example;

import com.cm55.b.swt.ShellWindow;
import com.cm55.b.swt.SwtFactory;
import com.cm55.gui.Checkable;
import com.cm55.gui.ItemParent;
import com.cm55.gui.LabelItem;
import com.cm55.gui.Window;
import com.cm55.gui.WindowEvents;

/**
 * b.swtライブラリの例。SwtFactoryで小さなウィンドウを作って表示する。ウィンドウを閉じると終了する。
 */
public class SwtExample {

  private final SwtFactory factory = new SwtFactory();
  private LabelItem status;
  private Checkable check;
  private Window window;

  public static void main(String[] args) {
    new SwtExample().run();
  }

  void run() {
    status = factory.createLabel("ボタンを押してください");
    check = factory.createCheckBox("チェック");
    ItemParent center = factory.createGrid(
        check,
        factory.createSelectableGroup(new String[] { "小", "中", "大" }, this, "sizeChanged"),
        factory.createText());
    ItemParent buttons = factory.createRightAlign(factory.createRow(
        factory.createButton("表示", this, "show"),
        factory.createButton("閉じる", this, "close")));
    window = factory.createWindow("SwtExample",
        factory.createBorderLayout(status, null, factory.createGroup("入力", center), null, buttons));
    ((ShellWindow)window).addListener(WindowEvents.DisposeEvent.class, this, "exit");
    // The window must be sized and opened before runEventLoop starts dispatching events.
    window.setSize(360, 260).center().open();
    factory.runEventLoop();
  }

  void sizeChanged() {
    status.setText("大きさが変わりました");
  }

  void show() {
    status.setText("チェック: " + (check.getSelection()? "あり": "なし"));
  }

  void close() {
    window.close();
  }

  void exit() {
    System.exit(0);
  }
}
