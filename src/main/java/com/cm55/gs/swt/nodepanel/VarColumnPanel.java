/*
 * Lets the user pick, create, edit, delete and sort by column layouts (VarColArray) held by a
 * VarColHandler. setHandler loads the handler's arrays and selects the one matching its stored id.
 * If none matches, a layout built from the handler's default columns is used in "default mode".
 * Every selection change goes through selectIndex. It releases the session from the previous
 * array, gives it to the new one, refreshes the label and buttons, and fires ArrayChangedEvent.
 * Create, edit and delete modify the handler's list and write it back with setArrays.
 */
package com.cm55.gs.swt.nodepanel;

import com.cm55.gs.db.ObjectNode;
import com.cm55.gs.db.TreeHandler;
import com.cm55.gs.gui.varcol.ColumnFormatter;
import com.cm55.gs.gui.varcol.VarColArray;
import com.cm55.gs.gui.varcol.VarColHandler;
import com.cm55.gs.gui.varcol.VarColumn;
import com.cm55.gs.swt.columns.dialog.ColumnSettingDialog;
import com.cm55.gs.swt.columns.dialog.ColumnSettingInput;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.editor.LockChecker;
import com.cm55.gs.swt.popup.ListSelector;
import com.cm55.gs.swt.select.PopupSelector;
import com.cm55.gs.swt.popup.TreeSelector;
import com.cm55.gs.swt.progress.ProgressRunner;
import com.cm55.ui.PanelItem;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.Dialogs;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.LabelItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.Progress;
import com.cm55.ui.TextLabel;
import com.cm55.util.Bindable;
import com.cm55.util.Converter;
import com.cm55.util.Criteria;
import com.cm55.util.EventHandler;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public class VarColumnPanel extends BaseEditor {

  private final static Logger log = LoggerFactory.getLogger(VarColumnPanel.class);

  private VarColHandler handler;

  private VarColArray currentArray;
  
  private boolean defaultMode;

  @Bindable public Button selectButton;
  
  @Bindable public TextLabel selectionLabel;

  @Bindable public Button sortButton;
  
  @Bindable public Button newButton;

  @Bindable public Button editButton;

  @Bindable public Button deleteButton;

  private LockChecker lockChecker;
  
  /**
   * The sort button is created only when sort is true, so sortButton stays null otherwise. Every
   * other method checks it before use.
   */
  public VarColumnPanel(boolean sort) {
    LayoutItem[] buttons;
    if (sort) {
      buttons = new LayoutItem[] {
          new ButtonItem("sortButton", "列ソート", "sort"),
          new ButtonItem("newButton", "新規設定", "create"),
          new ButtonItem("editButton", "設定編集", "edit"),
          new ButtonItem("deleteButton", "設定削除", "delete"),
      };
    } else {
      buttons = new LayoutItem[] {
          new ButtonItem("newButton", "新規設定", "create"),
          new ButtonItem("editButton", "設定編集", "edit"),
          new ButtonItem("deleteButton", "設定削除", "delete"),          
      };
    }
    panelItem = new PanelItem(this, new BorderItem.Horizontal(
        new ButtonItem("selectButton", "列設定選択", "select"),
        new LabelItem("selectionLabel", ""),
        new GroupLayout(buttons)
    ));
  }
  
  private ColumnFormatter columnFormatter;
  
  public void setLockChecker(LockChecker lockChecker) {
    this.lockChecker = lockChecker;
  }
  
  @Override
  protected void setup() {
    columnFormatter = new ColumnFormatter(session);
    selectButton.setEnabled(false);
    if (sortButton != null) sortButton.setEnabled(false);
    newButton.setEnabled(false);
    editButton.setEnabled(false);
    deleteButton.setEnabled(false);

  }
  
  /**
   * Resets every button, then re-enables them for the current handler. Select needs at least one
   * saved array. Edit and delete need a saved array rather than the default layout.
   */
  private void updateButtons(final List<VarColArray> arrays) {

    selectButton.setEnabled(false);
    if (sortButton != null) sortButton.setEnabled(false);
    newButton.setEnabled(false);
    editButton.setEnabled(false);
    deleteButton.setEnabled(false);
    if (handler == null) return;
    
    selectButton.setEnabled(arrays != null && arrays.size() > 0);
    if (sortButton != null) sortButton.setEnabled(true);
    newButton.setEnabled(true);
    if (currentArray != null && !defaultMode) {
      editButton.setEnabled(true);
      deleteButton.setEnabled(true);
    }
  }
  
  /**
   * ハンドラを設定する。ハンドラ自体が設定配列やパラメータを持った状態で設定される。
   * @param handler
   */
  public void setHandler(VarColHandler handler) {
    if (log.isTraceEnabled()) log.trace("setHandler " + handler);
    // Releases the session from the outgoing array before the handler is replaced.
    if (currentArray != null) currentArray.setSession(null);
    this.handler = handler;
    
    if (handler == null) {
      currentArray = null;
      updateButtons(null);
      return;
    }
    List<VarColArray> arrays = handler.getArrays();
    if (arrays == null) arrays = new ArrayList<VarColArray>();
    Long selectedId = handler.getSelectedId();
    // A missing id becomes 0, and selectById falls back to the default layout when no array has
    // that id.
    if (selectedId == null) selectedId = 0l;
    selectById(arrays, selectedId);
  }
    
  /**
   * [選択]ボタンが押下された。
   */
  @EventHandler
  public void select(SelectionEvent event) {
    if (log.isTraceEnabled()) log.trace("select");
    if (handler == null) return;
    final List<VarColArray> arrays = handler.getArrays();
    // Menu entries are array titles in list order, so the chosen index maps straight back into
    // arrays.
    final List<String> names = new Converter<VarColArray, String>(String.class) {
      @Override
      public String convert(VarColArray from) {
        return from.getTitle();
      }
    }.convertAll(arrays.toArray(new VarColArray[0]));
    final ListSelector selectionMenu 
      = new ListSelector(getShell(), names.toArray(new String[0]));
    selectionMenu.open(selectButton, SWT.BOTTOM, new PopupSelector.ItemCallback<Integer>() {
      @Override
      public void selected(Integer index) {
        if (index == null) return;
        selectIndex(arrays, index);
      }
    });
    
  } 
  
  @EventHandler
  public void sort(SelectionEvent event) {
    if (sortButton == null) return;
    if (lockChecker != null && !lockChecker.check(null)) return; 
    if (handler == null) return;
    if (currentArray == null) return;
    
    // Builds a two-level tree of sort keys. Each column becomes a one-column node, and under it
    // sits one two-column node for every other column. With 3 columns that gives 3 first-level and
    // 6 second-level choices.
    final ObjectNode root = new ObjectNode();
    
    for (int i = 0; i < currentArray.size(); i++) {
      
      final ObjectNode columnNode = new ObjectNode(new VarColumn[] { currentArray.get(i) });
      root.add(columnNode);
      for (int j = 0; j < currentArray.size(); j++) {
        if (j==i) continue;
        columnNode.add(new ObjectNode(new VarColumn[] { currentArray.get(i), currentArray.get(j) }));
      }
    }
    
    final TreeHandler textHandler = new TreeHandler(root) {
      @Override
      public boolean isSelectable(Object nodeObject) {
        // Nodes at both levels hold VarColumn arrays, so a one-key sort and a two-key sort can
        // both be chosen. The root node holds none and cannot be chosen.
        return (nodeObject instanceof VarColumn[]);
      }

      @Override
      public String getText(Object nodeObject) {
        if (nodeObject instanceof VarColumn<?, ?>[]) {
          final VarColumn<?, ?>[] array = (VarColumn<?, ?>[])nodeObject;
          // Only the last column is shown, because the first key is already shown by the parent
          // node.
          final VarColumn<?, ?> lastColumn = array[array.length-1];
          if (lastColumn.isDescending()) {
            return lastColumn.getLabel(columnFormatter) +"(降順)";
          }
          return lastColumn.getLabel(columnFormatter);
        }
        if (nodeObject == null) return "????";
        return nodeObject.toString();
      }
       
    };
    
    final TreeSelector<VarColumn<?, ?>[]> dialog = 
      new TreeSelector<VarColumn<?,?>[]>(getShell(), textHandler, true); 
    
    dialog.open(sortButton, SWT.BOTTOM, new PopupSelector.ItemCallback<VarColumn<?, ?>[]>() {
      @Override
      public void selected(final VarColumn<?, ?>[] columns) {
        
        // Runs the handler's sort under a progress dialog. A false result means the sort was
        // stopped, and the user is told it was cancelled.
        Boolean b = (Boolean)new ProgressRunner(getShell(), "ソート中").run(new Progress.Task<Boolean>() {
          @Override
          public Boolean execute(Criteria info) {
            return handler.sort(info, columns);
          }
        });
        if (!b) Dialogs.showMessage(getShell(), "中止されました");
      }
      
    });

  }
  
  @EventHandler
  public void create(SelectionEvent event)  {
    if (handler == null) return;
    // The dialog starts from the handler's default columns and returns null if cancelled.
    final ColumnSettingInput source = new 
        ColumnSettingInput(new VarColArray(handler.getDefaultColumns()), handler.getColumnChoices(columnFormatter));
    VarColArray temp =
        new ColumnSettingDialog(getShell(), "表示列設定").open(session, source);
    if (temp == null) return;
    final List<VarColArray> arrays = handler.getArrays();
    // The new array goes at the end of the list, so its index is the list size before the add.
    final int index = arrays.size();
    arrays.add(temp);
    handler.setArrays(arrays);
    selectIndex(arrays, index);
  }
  
  @EventHandler
  public void edit(SelectionEvent event) {
    if (handler == null) return;
    if (currentArray == null) return;
    VarColArray temp = new ColumnSettingDialog(getShell(), "表示列設定").open(session, 
        new ColumnSettingInput(currentArray, handler.getColumnChoices(columnFormatter)));
    if (temp == null) return;

    // The old array gives up the session before the edited copy replaces it as current.
    currentArray.setSession(null);
    
    final List<VarColArray> arrays = handler.getArrays();
    selectionLabel.setText(currentArray.getTitle());
    int i = 0;
    for (i = 0; i < arrays.size(); i++) {
      // Entries are matched by id. A match is replaced in place, and with no match the edited
      // array is appended.
      if (arrays.get(i).getId() == temp.getId()) break;
    }
    if (i < arrays.size()) arrays.set(i, temp);
    else arrays.add(temp);
    handler.setArrays(arrays);
    
    currentArray = temp;
    currentArray.setSession(session);
    
    selectionLabel.setText(currentArray.getTitle());
    
    // Fires the event directly because selectIndex is not used here, so the button state stays
    // unchanged.
    fireEvent(new ArrayChangedEvent(currentArray));
  }
  
  @EventHandler
  public void delete(SelectionEvent event) {
    if (handler == null) return;
    if (currentArray == null) return;
    
    if (!Dialogs.confirm(getShell(), "この設定を削除しますか？")) return;
    
    currentArray.setSession(null);
    final List<VarColArray> arrays = handler.getArrays();
    // Searches from the end for the current array's id. found stays -1 when no entry matches.
    int found = -1;
    for (int i = arrays.size()-1; i >= 0; i--) {
      if (arrays.get(i).getId() == currentArray.getId()) {
        found = i;
        break;
      }
    }
    if (found >= 0) {
      arrays.remove(found);
    }
    handler.setArrays(arrays);
    
    // Picks the entry that now sits at the deleted index, or the previous one if the last entry
    // was removed. For [A,B,C], deleting C gives index 1 (B), and deleting B gives index 1 (C).
    // Deleting the only entry gives -1, which means the default layout.
    if (found >= arrays.size()) found--;
    selectIndex(arrays, found);
  }
    
  /**
   * The first array whose id matches is selected. With no match, -1 selects the default layout.
   */
  private void selectById(List<VarColArray> arrays, long arrayId) {
    for (int i = 0; i < arrays.size(); i++) {
      if (arrays.get(i).getId() == arrayId) {
        selectIndex(arrays, i);
        return;
      }
    }
    selectIndex(arrays, -1);
  }
  
  private void selectIndex(List<VarColArray> arrays, int selectIx) {
    if (currentArray != null) currentArray.setSession(null);
    // Any index outside the list, including -1, builds a fresh array from the default columns. In
    // that case the handler's stored id is left unchanged.
    if (selectIx < 0 || arrays.size() <= selectIx) {
      final VarColumn[] defaultColumns = handler.getDefaultColumns();
      assert(defaultColumns != null);
      currentArray = new VarColArray(defaultColumns);
      currentArray.setSession(session);
      defaultMode = true;
      selectionLabel.setText("※デフォルト");
      editButton.setEnabled(false);
    } else {
      currentArray = arrays.get(selectIx);
      currentArray.setSession(session);
      defaultMode = false;
      selectionLabel.setText(currentArray.getTitle());
      editButton.setEnabled(true);
      handler.setSelectedId(currentArray.getId());
    }
    // Recomputes every button, so this result overrides the editButton setting made just above.
    updateButtons(arrays);
    fireEvent(new ArrayChangedEvent(currentArray));
  }
  
  public class ArrayChangedEvent {
    private ArrayChangedEvent(VarColArray selection) {
      this.array = selection;
    }
    public final VarColArray array;
  }

}
