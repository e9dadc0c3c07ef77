/*
 * Turns keys typed in a single-line register field into EditEvent objects that a Notifier
 * dispatches. The KeyDown listener checks the escape key, then the manken key, then value keys
 * when there is text, then function keys; any other key is left for normal editing. The owner
 * supplies the key lists through a KeyConfig, and listeners register by event class and method
 * name.
 */
package com.cm55.gs.swt.register;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import com.cm55.ui.Component;
import com.cm55.ui.KeyCode;
import com.cm55.util.Notifier;

/**
 * レジの入力欄。バーコードや数値を入力し、機能キーで{@link EditEvent}を通知する。
 * <ul>
 * <li>値キー（{@link KeyConfig#setValueKeys}）は、入力があればその文字列と共に{@link InputEvent}。入力は消す。
 * <li>機能キー（{@link KeyConfig#setFunctionKeys}）は、入力が無ければ{@link SpecialKeyEvent}、あれば{@link IgnoredEvent}。
 * <li>取消キー（{@link #escapeKey}）は入力を消して{@link IgnoredEvent}。万券キー（{@link #mankenKey}）は{@link #inputManken()}。
 * </ul>
 */
public class RegisterEdit extends Component {

  /** 入力を消すキー */
  public KeyCode escapeKey;

  /** 一万円を入力するキー */
  public KeyCode mankenKey;

  private Text text;
  private KeyConfig keyConfig = new KeyConfig();
  private final Notifier notifier = new Notifier();

  /** 機能キーと値キー */
  public static class KeyConfig {
    /**
     * Empty by default, so until setKeyConfig is called no value or function key produces an
     * event.
     */
    private List<KeyCode> functionKeys = List.of();
    private List<KeyCode> valueKeys = List.of();

    public void setFunctionKeys(KeyCode[] keys) {
      functionKeys = Arrays.asList(keys);
    }

    public void setValueKeys(KeyCode[] keys) {
      valueKeys = Arrays.asList(keys);
    }
  }

  public static class EditEvent {
  }

  /** 何もしないキー */
  public static class IgnoredEvent extends EditEvent {
  }

  /** 入力の無い時の機能キー */
  public static class SpecialKeyEvent extends EditEvent {
    public final KeyCode key;

    SpecialKeyEvent(KeyCode key) {
      this.key = key;
    }
  }

  /** 入力の後の値キー */
  public static class InputEvent extends EditEvent {
    public final KeyCode key;
    public final String text;

    InputEvent(KeyCode key, String text) {
      this.key = key;
      this.text = text;
    }
  }

  @Override
  protected Control createControl(Composite parent) {
    text = new Text(parent, SWT.BORDER | SWT.SINGLE);
    GridData data = new GridData();
    data.widthHint = 250;
    text.setLayoutData(data);
    // Enter, Esc and Tab are keys of the register, not moves between controls.
    text.addListener(SWT.Traverse, e -> e.doit = false);
    text.addListener(SWT.KeyDown, e -> {
      KeyCode key = KeyCode.of(e);
      // Keys that have no KeyCode are left to the field as ordinary typing.
      if (key == null) return;
      String value = text.getText();
      EditEvent event;
      // escapeKey and mankenKey are public and may be null, and a null field never matches because
      // key is non-null here.
      if (key == escapeKey) {
        text.setText("");
        event = new IgnoredEvent();
      } else if (key == mankenKey) {
        event = null;
        inputManken();
      } else if (!value.isEmpty() && keyConfig.valueKeys.contains(key)) {
        text.setText("");
        event = new InputEvent(key, value);
      } else if (keyConfig.functionKeys.contains(key)) {
        event = value.isEmpty() ? new SpecialKeyEvent(key) : new IgnoredEvent();
      } else {
        return;
      }
      // Every key handled above is consumed, so its character is not typed into the field; the
      // manken branch dispatches nothing.
      e.doit = false;
      if (event != null) notifier.dispatch(event);
    });
    return text;
  }

  public void setKeyConfig(KeyConfig keyConfig) {
    this.keyConfig = keyConfig;
  }

  /** 一万円（万券）を入力する */
  public void inputManken() {
    text.setText("10000");
    // Puts the caret after the five digits, so further typing appends to 10000.
    text.setSelection(5);
  }

  public void setFocus() {
    text.setFocus();
  }

  public void setBackground(Color color) {
    text.setBackground(color);
  }

  public void setForeground(Color color) {
    text.setForeground(color);
  }

  /** eventClass（{@link EditEvent}とそのサブクラス）のイベントでtargetのmethodNameのメソッドを呼ぶ */
  public void addListener(Class<?> eventClass, Object target, String methodName) {
    notifier.addListener(eventClass, target, methodName);
  }
}
