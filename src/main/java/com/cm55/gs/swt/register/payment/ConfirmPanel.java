/*
 * Shows a read-only summary of a trade: the sales price, each payment with its method name, and
 * the change. Under it is a yes/no prompt. The answer goes from the YesNoPanel event through
 * yesNoEvent to close(boolean), which does nothing in this class. ConfirmDialog overrides close to
 * store the answer in closeResult and close the window, and showDialog returns that value after
 * open.
 */
package com.cm55.gs.swt.register.payment;

import com.cm55.ui.BorderItem;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.GridLayout;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.ViewHolder;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.PanelItem;
import com.cm55.gs.bl.trade.PaymentList;
import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.gs.swt.register.Fonts;
import com.cm55.gs.swt.register.YesNoPanel;
import com.cm55.window.Window;
import com.cm55.util.EventHandler;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Logger;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;

public class ConfirmPanel extends com.cm55.gs.swt.editor.BaseEditor {

  private static final Logger log = LoggerFactory.getLogger(ConfirmPanel.class);

  private YesNoPanel yesNoPanel;

  public ConfirmPanel(TradeModel trade) {
    // The child is added before the layout below, which uses its getLayoutItem.
    addChild(yesNoPanel = new YesNoPanel());

    // Items are added in pairs, a caption followed by its value.
    ArrayList<LayoutItem> items = new ArrayList<LayoutItem>();
    items.add(new SpacerItem(null, "合計金額："));
    items.add(new SpacerItem(null, trade.getTrade().ctd_sales_price.toString()));

    PaymentList paymentList = trade.getPaymentList();
    // Adds one caption/value pair for each payment, in the order the payment list returns them.
    for (PaymentEntry pay : paymentList.getPayments()) {
      items.add(new SpacerItem(null, pay.getMethod().cpm_name + "："));
      items.add(new SpacerItem(null, pay.getAmount().toString()));
    }
    items.add(new SpacerItem(null, "お釣り："));
    items.add(new SpacerItem(null, paymentList.getChange().toString()));

    // Wraps the pairs in a grid under the heading "現計".
    LayoutItem messageItem = new LabeledItem(null, "現計", new GridLayout(items.toArray(new LayoutItem[0])));

    panelItem = new PanelItem(this,
      new BorderItem.Vertical(null,

        new BorderItem.Vertical(null,
          messageItem,
          new LabeledItem(null, "", new SpacerItem(null, "これでよろしいですか？"))
        ),

        yesNoPanel.getLayoutItem()));
  }

  @Override
  protected void setup() {
    // The yes/no answer is delivered to yesNoEvent.
    yesNoPanel.addListener(YesNoPanel.Event.class, this, "yesNoEvent");
  }

  @EventHandler
  protected void yesNoEvent(YesNoPanel.Event e) {
    // e.yes becomes the dialog result: true for yes, false for no.
    close(e.yes);
  }

  /**
   * A hook that does nothing here; the dialog subclass replaces it.
   */
  protected void close(boolean result) {

  }

  public static class ConfirmDialog extends BaseWindow {

    public ConfirmPanel panel;
    protected boolean closeResult;

    public ConfirmDialog(Control parentControl, TradeModel trade) {
      super(parentControl, "販売完了", Window.Modality.PRIMARY_MODAL, true);
      // Marks the window as cancelable. Cancelling leaves closeResult at its default of false.
      cancelable = true;
      panel = new ConfirmPanel(trade) {
        @Override
        protected void close(boolean result) {
          // The result is stored before closing, so open can return it.
          closeResult = result;
          ConfirmDialog.this.close();
        }
      };
      // Binds the panel's layout into the window's content.
      new PanelBinder().bind(content, this, new ViewHolder(panel.panelItem));
      getShell().pack();
    }

    public boolean open(Font font, DbSession session) {
      panel.attach(session, getShell());
      Fonts.apply(getShell(), font);
      // Packs again after the font change alters the preferred size.
      getShell().pack();
      super.open();
      return closeResult;
    }
  }

  /**
   * ダイアログを表示し、終了ボタン押下でtrue,終了ボタン以外押下でfalseを返す。
   *
   * また処理済みのモデルは変更されている。
   *
   * @param parentControl
   */
  public static boolean showDialog(Control parentControl, Font font,
    DbSession session, TradeModel trade) {
    ConfirmDialog d = new ConfirmDialog(parentControl, trade);
    return d.open(font, session);
  }
}
