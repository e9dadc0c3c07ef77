/*
 * Opens the register window, a primary-modal BaseWindow that hosts one SalesRegisterPanel as its
 * RegisterTab. The constructor binds the panel's layout, attaches the panel to the session and
 * shell, and applies an enlarged font to every control. open sizes the shell and tells the tab it
 * is entering before the window shows.
 */
package com.cm55.gs.swt.register;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.gs.swt.customer.slip.SlipPrinter;
import com.cm55.gs.swt.register.payment.SalesRegisterPanel;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.ViewHolder;
import com.cm55.window.Window;

/**
 * レジ画面。販売のタブ（{@link SalesRegisterPanel}）を持つウィンドウ（{@link RegisterDialog}）を開く。
 */
public class RegisterPanel {

  /** レジ画面を開き、閉じられるまで戻らない */
  public static void open(Control parent, DbSession session) {
    new RegisterDialog(parent, session).open();
  }

  /**
   * レジのウィンドウ。開く時にタブに入り（enteringTab）、閉じる時にタブが許せば（leaveTab）閉じる。
   * 画面の大きさの九割。文字は大きくし、タブのダイアログにも同じ文字を使う。シェルのデータはタブ。
   */
  public static class RegisterDialog extends BaseWindow {

    private final RegisterTab tab;

    public RegisterDialog(Control parent, DbSession session) {
      super(parent, "レジ", Window.Modality.PRIMARY_MODAL, false);
      FontData data = shell.getDisplay().getSystemFont().getFontData()[0];
      // A 10-point system font becomes 15 points; integer division truncates, so 9 points becomes
      // 13.
      data.setHeight(data.getHeight() * 3 / 2);
      Font font = new Font(shell.getDisplay(), data);
      // The font is created here, so it is disposed together with the shell.
      shell.addListener(SWT.Dispose, e -> font.dispose());
      SalesRegisterPanel panel = new SalesRegisterPanel(new SlipPrinter(session), session);
      new PanelBinder().bind(content, this, new ViewHolder(panel.getLayoutItem()));
      panel.attach(session, shell);
      // Applied after binding and attach so that controls created by them also get the font.
      Fonts.apply(shell, font);
      tab = panel;
      shell.setData(panel);
      tab.setFont(font);
      // Close is vetoed whenever the tab's leaveTab(true) returns false.
      shell.addListener(SWT.Close, e -> e.doit = tab.leaveTab(true));
    }

    @Override
    protected void open() {
      Rectangle area = shell.getDisplay().getClientArea();
      // Nine tenths of the display's client area, so 1920 by 1080 gives 1728 by 972.
      shell.setSize(area.width * 9 / 10, area.height * 9 / 10);
      tab.enteringTab();
      super.open();
    }
  }
}
