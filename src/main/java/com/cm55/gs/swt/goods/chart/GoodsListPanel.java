/*
 * Lists goods records and has a clipboard button. setGoods replaces both the backing array and the
 * visible rows in the same order. That order lets a row index pick the matching record for
 * GoodsSelectedEvent. toClip puts the IDs of all listed goods into ClipStore.
 */
package com.cm55.gs.swt.goods.chart;

import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Groups;
import com.cm55.ui.ListBox;
import com.cm55.ui.PanelItem;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.swt.clip.ClipStore;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.util.ArrayConverter;
import com.cm55.util.Bindable;
import com.cm55.util.EventHandler;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Logger;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

public class GoodsListPanel extends BaseEditor {

  private static final Logger logger = LoggerFactory.getLogger(GoodsListPanel.class);

  @Bindable
  public ListBox goodsList;

  @Bindable 
  public Button toClipButton;
  
  public GoodsListPanel() {
    panelItem = new PanelItem(this, 
        new BorderItem.Vertical(
            null,
            new ComponentRef("goodsList", ListBox.class),
            new Groups.ButtonGroup(
                new ButtonItem("toClipButton", "ｸﾘｯﾌﾟヘ", "toClip")
            )
        )
    );
  }
  
  @Override
  protected void setup() {
    // A negative index means no row is selected, for example after setGoods clears the selection,
    // so no event is fired.
    goodsList.addListener(ListBox.SelectionChanged.class, new Object() {
      @EventHandler
      public void processEvent(ListBox.SelectionChanged e) {
        if (logger.isTraceEnabled()) logger.trace("selection " + e.index);
        if (e.index < 0) return;
        fireEvent(new GoodsSelectedEvent(goods[e.index]));
      }
    });
    // 無効化
    toClipButton.setEnabled(false);
  }
  
  /**
   * Starts empty, so selection handling and toClip have an array before the first setGoods.
   */
  private GoodsRecord[] goods = new GoodsRecord[0];
  
  /**
   * Null is treated as an empty array. Each row reads as the goods code, "：", then the display
   * name.
   */
  public void setGoods(GoodsRecord[] goodsArray) {
    
    // 商品リストをセットする
    if (goodsArray == null) goodsArray = new GoodsRecord[0];
    this.goods = goodsArray;
    // Clears the selection before the rows are replaced, so an old index is not kept against the
    // new goods.
    goodsList.select(-1);
    goodsList.setItems(new ArrayConverter<GoodsRecord, String>(String.class) {
      @Override public String convert(GoodsRecord goods) {
        return goods.gds_code + "：" + goods.getDisplayName();
      }
    }.convertAll(goodsArray));
    // The relayout is queued with asyncExec and skipped if the list was disposed before the queued
    // code runs.
    Control list = goodsList.getControl();
    // GTK measures the new items only once the pending events have run.
    list.getDisplay().asyncExec(() -> { if (!list.isDisposed()) list.getShell().layout(new Control[] { list }); });
    
    // setup disables the button, and from then on it is enabled only while goods are listed.
    toClipButton.setEnabled(goodsArray.length > 0);
  }
  
  /**
   * Does nothing when the list is empty. Otherwise it stores every listed goods ID, in list order,
   * in ClipStore for this session.
   */
  @EventHandler
  public void toClip(SelectionEvent e) {
    if (goods.length == 0) return;
    ClipStore.getInstance().put(session, new ArrayConverter<GoodsRecord, Long>(Long.class) {
      @Override public Long convert(GoodsRecord goods) {
        return goods.f_id;
      }
    }.convertAll(goods));
  }
  
  /**
   * The constructor is private, so only this panel creates the event.
   */
  public class GoodsSelectedEvent {
    public final GoodsRecord goods;
    private GoodsSelectedEvent(GoodsRecord goods) {
      this.goods = goods;
    }
  }
}
