/*
 * Lets the user set a staple kind for each goods item in a batch. load builds a GoodsStapleModel
 * from goods ids and sizes the grid. The editable last column opens the selector popup under the
 * clicked cell and sets that row's kind, and the all button sets one kind on every row. Changes
 * stay in the model until save writes them. StapleKindSettingWindow passes ids in through setInput
 * and returns save's result as its output.
 */
package com.cm55.gs.swt.goods.staple;

import com.cm55.gs.bl.goods.GoodsStapleModel;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.StapleKindRecord;
import com.cm55.gs.help.HelpLocation;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.select.PopupSelector;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Grid;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.column.Column;
import com.cm55.ui.column.NumberColumn;
import com.cm55.ui.column.RightAlignedColumn;
import com.cm55.ui.layout.ItemWrapper;
import com.cm55.util.Bindable;
import com.cm55.util.Handler;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * 独自の定番区分編集UIをもったダイアログです。
 *
 */
public class StapleKindSettingPanel extends BaseEditor
{

  private static final Logger log = LoggerFactory.getLogger(StapleKindSettingPanel.class);

  @Bindable   public Grid grid;

  @Bindable    public Button allButton;

  /**
   * Created once in setup and shared by the cell editor and setAll.
   */
  private StapleKindSelector stapleKindSelector;

  /**
   * Null until load; every column reads its row from here.
   */
  private GoodsStapleModel stapleKindModel;

  /**
   * ウィンドウ外部から起動するためのファサードです。
   * 
   *
   */
  public static class StapleKindSettingWindow extends ValueEditorOpener<StapleKindSettingPanel,Long[],Boolean>
  {    

    public StapleKindSettingWindow(Control parentControl) 
    {
      super(parentControl, "定番区分設定", new StapleKindSettingPanel());
    }

    @Override
    protected void setInput(Long[] ids) {
      // The ids go straight to load, replacing any earlier model.
      panel.load(ids);
    }

    @Override
    protected Boolean getOutput() {
      // The window's output is whatever save returns.
      return panel.save();
    }

  }

  @Override protected HelpLocation getHelpLocation() {return new HelpLocation("window/common/GoodsOperation.html#StapleKind");}

  public StapleKindSettingPanel() {

    LayoutItem buttonsItem = new GroupLayout(new LayoutItem[] {
      new ButtonItem("allButton", "全設定", "setAll")
    });
    
    LayoutItem gridItem = new LabeledItem(
      null, 
      "定番区分設定",
      new BorderItem.Vertical(null, new ComponentRef("grid", Grid.class), new ItemWrapper(buttonsItem))
    );

    panelItem = new PanelItem(this, gridItem);

  }

  @Override
  protected void setup() {
    stapleKindSelector = new StapleKindSelector(getShell(), session);

    grid.setRowSelect(true);
    grid.setColumns(new Column[] {

      new NumberColumn("コード", "0123456789") {
        @Override
        protected Number getNumber(int row) {
          GoodsRecord goods = stapleKindModel.get(row).getGoods();
          return goods.gds_code;
        }
      },

      new Column("商品名", null) {
        @Override
        protected String getText(int row) {
          GoodsRecord goods = stapleKindModel.get(row).getGoods();
          return goods.getDisplayName();
        }
      },

      new Column("メーカー", "メーカーメーカーメーカー") {
        @Override
        protected String getText(int row) {
          GoodsRecord goods = stapleKindModel.get(row).getGoods();
          return goods.getMakerName();
        }
      },

      new RightAlignedColumn("JAN", "012345678901234") {
        @Override
        protected String getText(int row) {
          GoodsRecord goods = stapleKindModel.get(row).getGoods();
          return goods.getJan();
        }
      },

      new Column("定番区分", "定番区分定番区分定番") {
        @Override
        protected String getText(int row) {
          return stapleKindModel.get(row).getStapleKindName();
        }

        @Override
        protected boolean isEditable(int row) {
          return true;
        }

        @Override
        protected void edit(int row) {
          // The popup is anchored at the cell's bottom-left corner: the cell's x and its y plus
          // its height.
          Rectangle rect = getCellBounds(row);
          stapleKindSelector.open(
            getControl(), 
            new Point(rect.x, rect.y + rect.height), 
            new PopupSelector.ItemCallback<StapleKindRecord>() {
              @Override
              public void selected(StapleKindRecord rec) {
                // Only the model changes here; the database is written later by save, and only
                // this row is repainted.
                stapleKindModel.get(row).setStapleKind(rec);
                redrawRow(row);
              }
            }
          );

        }
      }

    });

  }


  public void load(Long[] goodsIds) {
    // A new model replaces the old one, so earlier unsaved choices are dropped.
    stapleKindModel = new GoodsStapleModel(session, goodsIds);
    grid.setRowCount(stapleKindModel.getRowCount());
  }

  @Handler public void setAll(SelectionEvent e) {
    stapleKindSelector.open(
      allButton, 
      SWT.BOTTOM, 
      new PopupSelector.ItemCallback<StapleKindRecord>() {
        @Override
        public void selected(StapleKindRecord rec) {
          // Every row gets the same kind, so the whole grid is redrawn.
          stapleKindModel.setAll(rec);
          grid.redraw();
        }
      }
    );

  }

  public Boolean save() {
    // Returns true whenever write finishes without throwing.
    stapleKindModel.write();
    return true;
  }


}
