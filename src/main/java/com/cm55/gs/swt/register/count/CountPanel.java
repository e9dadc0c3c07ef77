/*
 * Defines an abstract table whose rows each hold a caption, an input field and an amount label,
 * three columns in the Rows composite. Subclasses add rows with addRow, and collect turns the rows
 * into CountEntry objects. Each edit re-evaluates that row's signed integer sum, updates its label
 * and fires Changed.
 */
package com.cm55.gs.swt.register.count;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.register.CashBalance;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.Component;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.PanelItem;
import com.cm55.util.Bindable;

/**
 * 数えた値を一行ずつ入力する表。入力は数か、数を+と-でつないだ式で、行の金額はその値×単価。
 * 入力が変わると{@link Changed}を通知する。
 */
abstract class CountPanel extends BaseEditor {

  /** 入力が変わった */
  public static class Changed {
  }

  /** 行を置く領域 */
  public static class Rows extends Component {
    @Override
    protected Control createControl(Composite parent) {
      Composite c = new Composite(parent, SWT.NONE);
      c.setLayout(new GridLayout(3, false));
      return c;
    }
  }

  @Bindable
  public Rows rows;

  /**
   * Parallel lists indexed by row: the value of inputs.get(r) is multiplied by units.get(r).
   */
  private final List<Text> inputs = new ArrayList<>();
  private final List<Integer> units = new ArrayList<>();

  CountPanel() {
    panelItem = new PanelItem(this, new ComponentRef("rows", Rows.class));
  }

  /** 見出しnameと単価unitの行を加える */
  protected void addRow(String name, int unit) {
    Composite c = (Composite)rows.getControl();
    new Label(c, SWT.NONE).setText(name);
    Text input = new Text(c, SWT.BORDER | SWT.RIGHT);
    GridData data = new GridData();
    data.widthHint = 120;
    input.setLayoutData(data);
    Label amount = new Label(c, SWT.RIGHT);
    amount.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // The index is taken before the add, so each listener reads its own row.
    int row = inputs.size();
    inputs.add(input);
    units.add(unit);
    input.addListener(SWT.Modify, e -> {
      GsMoney value = amount(row);
      amount.setText(value == null ? "数式エラー" : value.toString());
      fireEvent(new Changed());
    });
  }

  protected int rowCount() {
    return inputs.size();
  }

  /** 行の金額。入力が式にならなければnull */
  protected GsMoney amount(int row) {
    String s = inputs.get(row).getText().replaceAll("\\s", "");
    // Accepts an optional sign and then digits joined by + or -, or an empty string. After
    // whitespace is removed, " 3+2 - 1" becomes "3+2-1", while "3++2" or "1.5" returns null.
    if (!s.matches("([+-]?\\d+([+-]\\d+)*)?")) return null;
    int sum = 0;
    // Each match keeps its sign, so parseInt sees "3", "+2" and "-1" and the sum is 4; empty input
    // finds no match and gives zero.
    for (Matcher m = Pattern.compile("[+-]?\\d+").matcher(s); m.find();) sum += Integer.parseInt(m.group());
    // With unit 1000 and input 4, the amount is 4000.
    return new GsMoney(sum * units.get(row));
  }

  /** 式にならない入力がある */
  public boolean hasError() {
    // True if any row fails to parse, even though collect counts such a row as zero.
    for (int row = 0; row < inputs.size(); row++) if (amount(row) == null) return true;
    return false;
  }

  /** 行の金額。式にならなければ０ */
  protected GsMoney amountOrZero(int row) {
    GsMoney value = amount(row);
    return value == null ? GsMoney.ZERO : value;
  }

  /** この端末のその支払方法の在高の記録 */
  protected GsMoney calculated(PaymentMethod method) {
    // Looks up the balance for the current terminal and the method's id; if there is no record the
    // result is zero.
    CashBalance balance = session.<CashBalance.Store>getStore(CashBalance.class).find(Terminal.getCurrentId(), method.f_id);
    return balance == null ? GsMoney.ZERO : balance.rgb_amount;
  }

  /** 在高確認の件をlistに加える */
  public abstract void collect(CountEntry.Entries list);
}
