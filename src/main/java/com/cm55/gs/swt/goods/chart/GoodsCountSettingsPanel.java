/*
 * Settings for goods charts: a label with the number of target goods, a spinner for the maximum
 * items shown, and a two-choice order radio. Any change to the spinner or the radio runs
 * parameterChanged, which stores both values in static fields and fires CountChangedEvent. Owners
 * then read getMaxCount and isAscending. The defaults are static, so each new panel starts with
 * the values last chosen in any instance.
 */
package com.cm55.gs.swt.goods.chart;

import com.cm55.ui.BorderItem;
import com.cm55.ui.LabelItem;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.PanelItem;
import com.cm55.ui.SpinnerItem;
import com.cm55.ui.RadioGroup;
import com.cm55.ui.TextLabel;
import com.cm55.ui.RadioItem;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.util.Bindable;
import com.cm55.util.EventHandler;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Spinner;

/** 商品グラフの件数条件設定。 */
public class GoodsCountSettingsPanel extends BaseEditor {

  /** 最大表示アイテム */
  @Bindable
  public Spinner maxSpinner;
  
  /** 降順昇順 */
  @Bindable
  public RadioGroup ascDescRadio;
  
  /** 対象アイテム件数 */
  @Bindable
  public TextLabel countLabel;
  
  /** デフォルト最大値 */
  private static int defaultMaxCount = 5;
  /** デフォルト降順昇順 */
  private static int defaultSortOrder = 0;

  /**
   * Both the spinner and the radio name parameterChanged as their change handler.
   */
  public GoodsCountSettingsPanel() {
    
    LayoutItem controlItem = new BorderItem.Horizontal(null,
        new LabeledItem(null, "対象商品件数", 
            new LabelItem("countLabel", "")
        ),
        new GroupLayout(
            new LayoutItem[] {
                new LabeledItem(null, "最大表示件数", 
                    new SpinnerItem("maxSpinner", "parameterChanged")
                ),
                new LabeledItem(null, "優先表示順序", 
                    new RadioItem("ascDescRadio", new String[] {"上から","下から"}, "parameterChanged")
                )
            }
        )
    );
    
    panelItem = new PanelItem(this, controlItem);
  }
  
  @Override
  protected void setup() {
  
    // The spinner starts at the remembered maximum (5 until changed) and accepts values from 1 to
    // 30.
    maxSpinner.setSelection(defaultMaxCount);
    maxSpinner.setMinimum(1);
    maxSpinner.setMaximum(30);
    
    ascDescRadio.select(defaultSortOrder);
  }
  
  /**
   * Zero shows an empty label. For example, 7 shows "7 件".
   */
  public void setCount(int value) {
    if (value == 0) countLabel.setText("");
    else countLabel.setText(value + " 件");
  }
  
  public int getMaxCount() {
    return maxSpinner.getSelection();
  }
  
  /**
   * Only the second choice (index 1) is ascending. Index 0, or -1 when nothing is selected,
   * returns false.
   */
  public boolean isAscending() {
    if (ascDescRadio.getSelectionIndex() == 1) return true;
    return false;
  }
  
  /**
   * Remembers the choices for panels created later, then tells owners to recompute.
   */
  @EventHandler
  public void parameterChanged(SelectionEvent e) {
    defaultMaxCount = maxSpinner.getSelection();
    defaultSortOrder = ascDescRadio.getSelectionIndex();
    
    fireEvent(new CountChangedEvent());
  }
  
  /** イベントオブジェクト */
  public class CountChangedEvent {
  }
}
