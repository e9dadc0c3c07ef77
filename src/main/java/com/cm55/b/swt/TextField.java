/*
 * Wraps an SWT Text control and routes its events to overridable hook methods. Text set before
 * realize is held in a field and applied when the control is created. realize then attaches
 * listeners that forward modify, verify, focus, key and traverse events to the matching protected
 * methods. A settingText flag marks programmatic setText calls so the modifyText and verifyText
 * hooks are skipped for them, while onModified still runs. The default modifyText hook fires a
 * ModifyInfo event naming this field.
 */
package com.cm55.b.swt;

import com.cm55.gui.TextItem;
import com.cm55.swtutil.Dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextField extends WidgetBase<Text> implements TextItem {

  private String text;


  public TextField() {
  }
  @Override
  public Text getControl() {
    return super.getControl();
  }

  /**
   * style and extraFlags are read only in realize, while selectAllOnFocus and traverseOnReturn are
   * checked each time an event arrives, so changing those two later still takes effect.
   */
  protected int style = SWT.BORDER;
  protected int extraFlags = 0;
  protected boolean selectAllOnFocus = true;
  protected boolean traverseOnReturn = true;

  @Override
  public Text realize(Composite parent, boolean realizing) {
    // Each call creates a new Text with the current style and replaces any earlier control
    // reference.
    control = new Text(parent, style);

    // テキストが保持されていれば設定する。
    if (text != null) control.setText(text);


    // modifyText()イベント
    control.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        // onModified runs for every change, including those made by setText; only the modifyText
        // hook is suppressed while settingText is true.
        onModified();
        if (!settingText) TextField.this.modifyText(e);
      }
    });

    control.addVerifyListener(new VerifyListener() {
      @Override
      public void verifyText(VerifyEvent e) {
        if (!settingText) TextField.this.verifyText(e);
      }
    });

    control.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        // Selecting all text on focus lets typing replace the whole value.
        if (selectAllOnFocus) control.selectAll();
        TextField.this.focusGained(e);
      }
      public void focusLost(FocusEvent e) {
        TextField.this.focusLost(e);
      }
    });
    control.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        TextField.this.keyPressed(e);
      }
      public void keyReleased(KeyEvent e) {
        TextField.this.keyReleased(e);
      }
    });

    // リターンキーを次のフィールドへの移動に置き換える
    control.addTraverseListener(new TraverseListener() {
      @Override
      public void keyTraversed(TraverseEvent e) {
        // With traverseOnReturn set, Return moves focus like Tab and never reaches keyTraversed. All
        // other traversals do reach it.
        if (e.detail == SWT.TRAVERSE_RETURN && traverseOnReturn) e.detail = SWT.TRAVERSE_TAB_NEXT;
        else TextField.this.keyTraversed(e);
      }
    });

    Dialogs.applyFlags(control, extraFlags);
    return control;
  }

  public void setForeground(Color c) {
    control.setForeground(c);
  }

  public void setBackground(Color c) {
    control.setBackground(c);
  }
  protected void keyTraversed(TraverseEvent e) {}

  public Text getTextWidget() {
    return control;
  }

  public void setText(String s) {
    // Before realize the value is only stored, and realize copies it into the control. A null
    // stored then is skipped by realize, but after realize a null becomes an empty string.
    if (control == null) {
      text = s;
      return;
    }
    // The flag is reset in finally so an exception from setText cannot leave the hooks muted for
    // good.
    settingText = true;
    try {
      if (s == null) s = "";
      control.setText(s);
    } finally {
      settingText = false;
    }
    // onValueSet runs only for calls made after realize.
    onValueSet();
  }
  private boolean settingText;

  public String getText() {
    // Reads the live control, so realize must have run; the field set before realize is not
    // consulted.
    return control.getText();
  }


  public void setEditable(boolean editable) {
    control.setEditable(editable);
  }

  public boolean getEditable() {
    return control.getEditable();
  }

  public void setValue(Object o) {
    // Values must be Strings or null; any other type fails the cast.
    setText((String)o);
  }

  public Object getValue() {
    return getText();
  }

  public int getCharCount() {
    return control.getCharCount();
  }

  public void selectAll() {
    control.selectAll();
  }


  public int getSelectionCount() {
    return control.getSelectionCount();
  }


  /*
   * イベント用メソッド
   */

  // VerifyEvent
  protected void verifyText(VerifyEvent e) {}

  // ModifyEvent
  protected void modifyText(ModifyEvent e) {
    // Default reaction to an edit: listeners are notified with a ModifyInfo naming this field, and
    // a subclass that overrides this method replaces that notification.
    fireEvent(new ModifyInfo(this));
  }

  protected void focusGained(FocusEvent e) {
    
  }
  protected void focusLost(FocusEvent e) {}
  protected void keyPressed(KeyEvent e) {}
  protected void keyReleased(KeyEvent e) {}

  protected void beep() {
    Dialogs.beep(control);
  }

  public static class ModifyInfo {
    public TextField source;

    private ModifyInfo(TextField source) {  this.source = source;  }
  }


  public void setSelection(int start) {
    control.setSelection(start);
  }


  public void setSelection(int start, int end) {
    control.setSelection(start, end);
  }


  public void setSelection(Point point) {
    control.setSelection(point);
  }

}
