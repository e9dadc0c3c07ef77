/*
 * Integration tests that build real SWT widgets through SwtFactory and drive them on a live
 * display. They cover layout geometry, delivery of events to methods named by string, close
 * vetoes, message box answers and recreation of the shell. All tests share the factory's display,
 * and every shell is disposed after each test. Helper methods pump events, simulate clicks and
 * answer modal dialogs from a timer. The dialog helper reaches GTK internals of SWT through
 * reflection.
 */
package com.cm55.b.swt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gui.ActionEvent;
import com.cm55.gui.Window;
import com.cm55.gui.WindowEvents;

/** SwtFactoryでウィンドウを作り、実際のSWT（Xvfb）上で操作する */
class SwtFactoryTest {

  /**
   * JUnit creates a new instance for each test, so the events list and the veto flag start fresh
   * every time; the display comes from the factory so widgets and helpers share it.
   */
  final SwtFactory factory = new SwtFactory();
  final Display display = factory.getDisplay();
  final List<Object> events = new ArrayList<>();

  @AfterEach
  void disposeShells() {
    // Disposes every open shell, including modeless ones, so no window carries over into the next
    // test.
    for (Shell s: display.getShells()) s.dispose();
  }

  /**
   * Listener method named by string in the factory calls; taking Object lets this one method
   * receive every kind of event.
   */
  void onEvent(Object e) { events.add(e); }
  boolean veto;
  /**
   * Vetoes a close by clearing canClose while veto is set; the test switches veto to check both
   * outcomes.
   */
  void closeQuery(WindowEvents.CloseQuery q) { if (veto) q.canClose = false; }

  @Test
  void buildsAndShowsWindowFromItems() throws Exception {
    LabelField top = (LabelField)factory.createLabel("上のラベル");
    LabelField image = (LabelField)factory.createLabel(factory.createImage(png(8, 6)));
    PushButton ok = (PushButton)factory.createButton("OK", this, "onEvent");
    PushButton other = (PushButton)factory.createButton("他");
    CheckBox check = (CheckBox)factory.createCheckBox("チェック");
    // The radio group gets its listener at creation, while the text field and canvas get theirs
    // afterwards through addListener.
    RadioButtonGroup radios = (RadioButtonGroup)factory.createSelectableGroup(new String[] { "A", "B", "C" }, this, "onEvent");
    TextField text = (TextField)factory.createText();
    text.addListener(TextField.ModifyInfo.class, this, "onEvent");
    PaintCanvas canvas = (PaintCanvas)factory.createCanvas();
    canvas.addListener(PaintCanvas.PaintInfo.class, this, "onEvent");
    ComboField combo = (ComboField)factory.createCombo();
    // The combo is wrapped in an alignment panel, and the test later checks that it sits 5 pixels
    // in from the right.
    AlignedPanel align = (AlignedPanel)factory.createBottomRightAlign(combo);
    LabelField scrolled = (LabelField)factory.createLabel("スクロール");
    ScrollPanel scroll = (ScrollPanel)factory.createScroll(scrolled);
    RowPanel row = (RowPanel)factory.createRow(ok, other);
    GroupItem group = (GroupItem)factory.createGroup("枠",
        factory.createGrid(check, radios, text, align, factory.createTextInput()));
    // The border layout takes top, left, center, right and bottom, in that order; null fills the
    // empty cells of the vertical and horizontal layouts.
    ShellWindow window = (ShellWindow)factory.createWindow("題", factory.createBorderLayout(top, image, group,
        factory.createVerticalLayout(null, canvas, scroll), factory.createHorizontalLayout(null, row, null)));
    window.addListener(WindowEvents.CloseQuery.class, this, "closeQuery");
    window.addListener(WindowEvents.DisposeEvent.class, this, "onEvent");
    // The setters return the window, so size, centering and open run in this chained order.
    window.setSize(500, 400).center().open();
    // Waits up to 5 seconds for the first paint, so the layout bounds are final before they are
    // checked.
    pump(() -> events.stream().anyMatch(e -> e instanceof PaintCanvas.PaintInfo));

    Shell shell = window.getControl();
    assertEquals("題", shell.getText());
    assertTrue(shell.isVisible());
    assertEquals("枠", group.getControl().getText());
    // border layout: top above the group, image left of it, canvas right of it, row below it
    Rectangle g = bounds(group.getControl());
    assertTrue(bounds(top.getControl()).y + bounds(top.getControl()).height <= g.y);
    assertTrue(bounds(image.getControl()).x + bounds(image.getControl()).width <= g.x);
    assertTrue(g.x + g.width <= bounds(canvas.getControl()).x);
    assertTrue(g.y + g.height <= bounds(ok.getControl()).y);
    // The label sizes to its image plus 2 in each direction: the 8 by 6 image gives 10 by 8.
    assertEquals(new Point(10, 8), image.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT));
    // row side by side, grid stacked, combo at the bottom right of its align panel
    assertEquals(ok.getControl().getLocation().y, other.getControl().getLocation().y);
    assertTrue(ok.getControl().getLocation().x < other.getControl().getLocation().x);
    assertTrue(check.getControl().getLocation().y < text.getControl().getLocation().y);
    Combo comboControl = combo.getControl();
    Rectangle alignArea = comboControl.getParent().getClientArea();
    // The combo's right edge is 5 pixels inside the panel's client area, and x > 5 shows that it
    // was pushed to the right rather than left at the start.
    assertEquals(alignArea.width - 5, comboControl.getBounds().x + comboControl.getBounds().width);
    assertTrue(comboControl.getBounds().x > 5);
    // the scroll shows its content
    ScrolledComposite scroller = scroll.getControl();
    assertSame(scrolled.getControl(), scroller.getContent());
    assertTrue(scrolled.getControl().getSize().x > 0);

    // push button: the listener method gets an ActionEvent from the button
    events.clear();
    // click fires Selection directly, so no real mouse input is needed.
    click(ok.getControl());
    assertSame(ok, ((ActionEvent)events.get(0)).getSource());
    // radio button clicked by the user
    events.clear();
    Button b = (Button)radios.getControl().getChildren()[2];
    // The selection is set first because a synthetic Selection event does not change a button's
    // state; the group then reads index 2.
    b.setSelection(true);
    click(b);
    assertEquals(2, radios.getSelectionIndex());
    assertSame(radios, ((ActionEvent)events.get(0)).getSource());
    // typing in the text gives ModifyInfo, setText does not
    events.clear();
    // Setting the control's text directly acts like typing and fires ModifyInfo. The wrapper's
    // setText fires none, which the count of 1 checks.
    text.getControl().setText("abc");
    text.setText("def");
    assertEquals(1, events.size());
    assertSame(text, ((TextField.ModifyInfo)events.get(0)).source);
    assertEquals("def", text.getText());

    // close: a CloseQuery listener may veto it; otherwise the shell is disposed
    veto = true;
    // With veto set, close leaves the shell alive. The second close, after veto is cleared,
    // disposes the shell and sends DisposeEvent.
    window.close();
    assertFalse(shell.isDisposed());
    veto = false;
    events.clear();
    window.close();
    assertTrue(shell.isDisposed());
    assertTrue(events.get(0) instanceof WindowEvents.DisposeEvent);
  }

  @Test
  void messageBoxesAnswerAsPressed() {
    // A packed and opened window gives the message boxes a parent shell.
    ShellWindow window = (ShellWindow)factory.createWindow("題", factory.createGrid(factory.createLabel("x")));
    window.pack().open();
    // answer is armed before each blocking dialog call, because the call returns only after the
    // timer has closed the box.
    answer(SWT.OK);
    factory.showError(window, "エラー");
    answer(SWT.OK);
    assertTrue(factory.confirmOkCancel(window, "よろしいですか"));
    answer(SWT.CANCEL);
    assertFalse(factory.confirmOkCancel(window, "よろしいですか"));
    answer(SWT.YES);
    assertTrue(factory.confirmYesNo(window, "はい／いいえ"));
    answer(SWT.NO);
    assertFalse(factory.confirmYesNo(window, "はい／いいえ"));
  }

  @Test
  void checkBoxAndRadioSelections() {
    CheckBox check = (CheckBox)factory.createCheckBox("チェック");
    RadioButtonGroup radios = (RadioButtonGroup)factory.createSelectableGroup(new String[] { "A", "B", "C" }, this, "onEvent");
    // nothing is selected before realize
    assertEquals(-1, radios.getSelectionIndex());
    CheckBox one = (CheckBox)factory.createCheckBox("1"), two = (CheckBox)factory.createCheckBox("2");
    // The radio group is formed from two separate check boxes; select(1) later leaves only the
    // second one selected.
    RadioGroup radioGroup = (RadioGroup)factory.createRadioGroup(one, two);
    GridPanel inGroup = (GridPanel)factory.createGrid(check, radios);
    ShellWindow window = (ShellWindow)factory.createWindow("題",
        factory.createGrid(factory.createGroup("枠", inGroup), radioGroup));
    window.pack().open();

    // a clicked check box reports its new state
    check.getControl().setSelection(true);
    click(check.getControl());
    assertTrue(check.getSelection());
    // select moves the selection off the previous button
    radios.select(1);
    radios.select(2);
    Control[] buttons = radios.getControl().getChildren();
    assertFalse(((Button)buttons[1]).getSelection());
    assertTrue(((Button)buttons[2]).getSelection());
    // items inside a group or a radio group know their window
    assertSame(window.getControl(), inGroup.getShell());
    assertSame(window, one.getContainer());
    // Selecting index 1 in the radio group moves the selection from one to two.
    radioGroup.select(1);
    assertFalse(one.getSelection());
    assertTrue(two.getSelection());
  }

  @Test
  void windowModesCloseAndTextInput() {
    TextArea input = (TextArea)factory.createTextInput();
    input.addListener(ActionEvent.class, this, "onEvent");
    ShellWindow window = (ShellWindow)factory.createWindow("題", factory.createGrid(input));
    window.addListener(WindowEvents.DisposeEvent.class, this, "onEvent");
    // the factory has made the shell; modal mode and frame attributes make it again
    window.setModalMode(Window.ModalMode.APPLICATION_MODAL)
        .setFrameAttributes(EnumSet.of(Window.FrameAttribute.HAS_TITLE, Window.FrameAttribute.CLOSE_BUTTON));
    Shell shell = window.getControl();
    // The APPLICATION_MODAL bit is set, and RESIZE is clear because the frame attributes include
    // only the title and close button.
    assertTrue((shell.getStyle() & SWT.APPLICATION_MODAL) != 0);
    assertEquals(0, shell.getStyle() & SWT.RESIZE);
    // The input's control now belongs to the recreated shell, the one getControl returns.
    assertSame(shell, input.getControl().getShell());
    // typing in the multi-line input gives an ActionEvent (and the old shell no DisposeEvent)
    input.getControl().setText("abc");
    assertSame(input, ((ActionEvent)events.get(0)).getSource());
    // the title-bar close keeps a window that is not to be disposed on close
    window.setDisposeOnClose(false);
    shell.close();
    assertFalse(shell.isDisposed());
  }

  /** 次に開くメッセージボックスをresponseのボタンで閉じる */
  void answer(int response) {
    // The dialog call blocks in its own event loop, so this timer polls every 50 ms on the UI
    // thread. Once a modal dialog exists, it sends the GTK response signal with the requested SWT
    // button code.
    display.timerExec(50, new Runnable() {
      public void run() {
        try {
          // getModalDialog is a private Display method, reached through reflection. A null result
          // means the box is not open yet, so the runnable schedules itself again.
          Method m = Display.class.getDeclaredMethod("getModalDialog");
          m.setAccessible(true);
          Object box = m.invoke(display);
          if (box == null) { display.timerExec(50, this); return; }
          // handle holds the native dialog pointer, read as a long.
          Field f = box.getClass().getDeclaredField("handle");
          f.setAccessible(true);
          // The native call takes the signal name as NUL-terminated ASCII bytes.
          OS.g_signal_emit_by_name(f.getLong(box), "response\0".getBytes(StandardCharsets.US_ASCII), response);
        } catch (ReflectiveOperationException ex) {
          throw new RuntimeException(ex);
        }
      }
    });
  }

  void click(Control c) {
    // Sends Selection to the control's listeners with an empty Event; the widget's own state is
    // left unchanged.
    c.notifyListeners(SWT.Selection, new Event());
  }

  Rectangle bounds(Control c) {
    // Maps the bounds from the parent's coordinates into display coordinates; for example, a
    // control at x 10 in a parent whose client area starts at display x 100 gives x 110.
    return display.map(c.getParent(), null, c.getBounds());
  }

  void pump(BooleanSupplier until) {
    // A 5000 ms deadline makes a missing event fail the test instead of hanging it.
    long end = System.currentTimeMillis() + 5000;
    while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
      if (!display.readAndDispatch()) {
        // An empty timer wakes sleep after 20 ms, so the condition is checked again even when no
        // events arrive.
        display.timerExec(20, () -> {});
        display.sleep();
      }
    }
    // Turns a timeout into an assertion failure.
    assertTrue(until.getAsBoolean());
  }

  static byte[] png(int width, int height) {
    ImageLoader loader = new ImageLoader();
    // A 24-bit image with a direct palette that has one mask for each color channel.
    loader.data = new ImageData[] { new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Encoded as PNG in memory, so createImage receives bytes just as it would from a file.
    loader.save(out, SWT.IMAGE_PNG);
    return out.toByteArray();
  }
}
