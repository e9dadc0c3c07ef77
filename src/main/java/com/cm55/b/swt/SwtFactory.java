/*
 * Builds SWT-based widgets behind the toolkit-neutral WidgetFactory interface. Each create method
 * casts the ItemParent arguments it receives to WidgetItem or WidgetBase and wraps them in the
 * matching SWT item, so an argument of any other type fails with ClassCastException. Windows and
 * the event loop share one static Display, which getDisplay creates lazily. Dialogs are SWT
 * MessageBoxes attached to the shell of the control returned by the parent item.
 */
package com.cm55.b.swt;

import com.cm55.gui.AlignItem;
import com.cm55.gui.Attachment;
import com.cm55.gui.ButtonItem;
import com.cm55.gui.CanvasItem;
import com.cm55.gui.Checkable;
import com.cm55.gui.ComboItem;
import com.cm55.gui.GridItem;
import com.cm55.gui.ImageProvider;
import com.cm55.gui.ItemParent;
import com.cm55.gui.LabelItem;
import com.cm55.gui.Labelled;
import com.cm55.gui.LayoutItem;
import com.cm55.gui.ListItem;
import com.cm55.gui.Margin;
import com.cm55.gui.RadioGroupItem;
import com.cm55.gui.RowItem;
import com.cm55.gui.ScrollItem;
import com.cm55.gui.SelectableGroup;
import com.cm55.gui.Spacing;
import com.cm55.gui.TabItem;
import com.cm55.gui.TableView;
import com.cm55.gui.TextInput;
import com.cm55.gui.TextItem;
import com.cm55.gui.WidgetFactory;
import com.cm55.gui.Window;
import com.cm55.util.ArrayConverter;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class SwtFactory extends WidgetFactory {

  
  @Override
  public void setDefaultSpacing(Spacing spacing) {
    
  }

  @Override
  public void setDefaultMargin(Margin margin) {
    
  }

  @Override
  public Window createWindow(String title, ItemParent item) {
    // Passes the shared Display, so every window created here belongs to the same event loop.
    return new ShellWindow(getDisplay(), title, (WidgetItem)item);
  }

  @Override
  public void showMessage(ItemParent parent, String s) {
    notYetImplemented();
  }

  @Override
  public void showWarning(ItemParent parent, String s) {
    notYetImplemented(); 
  }

  @Override
  public void showError(
      ItemParent parent, String s) {
    // The parent is cast to WidgetBase to reach its SWT control, whose shell becomes the owner of
    // the dialog.
    Control parentControl = ((WidgetBase)parent).getControl();
    MessageBox messageBox = createMessageBox(parentControl, s, SWT.ICON_ERROR | SWT.OK);
    // open blocks until the user closes the error box; its result is ignored.
    messageBox.open();
  }

  @Override
  public boolean confirmOkCancel(ItemParent parent, String s) {
    Control parentControl = ((WidgetBase)parent).getControl();
    MessageBox messageBox = createMessageBox(parentControl, s, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
    // Only the OK button yields true; Cancel, or closing the box any other way, returns false.
    if (messageBox.open() == SWT.OK) return true;
    return false;
  }

  @Override
  public boolean confirmYesNo(ItemParent parent, String s) {
    Control parentControl = ((WidgetBase)parent).getControl();
    MessageBox messageBox = createMessageBox(parentControl, s, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
    // Returns true only when the user picks Yes.
    if (messageBox.open() == SWT.YES) return true;
    return false;
  }

  
  /**
   * Shared by the three dialog methods. The style bits choose the icon and the buttons, and the
   * box is only configured here, not opened.
   */
  private static MessageBox createMessageBox(
      Control parentControl, String s, int style) {
    Shell parent = parentControl.getShell();
    MessageBox messageBox = new MessageBox(parent, style);
    messageBox.setMessage(s);
    return messageBox;
  }
  private static ImageRegistry imageRegistry;
  /**
   * Static, so every factory instance shares the same Display.
   */
  private static Display display;
  
  @Override
  public Attachment createAttachment(ItemParent parent) {
    return new SwtAttachment((WidgetBase)parent);
  }

  @Override
  public LabelItem createLabel(String text) {
    return new LabelField(text);
  }
  
  @Override
  public LabelItem createLabel(ImageProvider imageProvider) {
    // The provider is expected to be an ImageSource, as produced by createImage; any other
    // implementation fails the cast.
    return new LabelField((ImageSource)imageProvider);
  }

  
  @Override
  public ButtonItem createButton(String caption) {
    return new PushButton(caption);
  }

  @Override
  public ButtonItem createButton(String caption, Object listener, String methodName) {
    return new PushButton(caption, listener, methodName);
  }


  @Override
  public SelectableGroup createSelectableGroup(String[] captions, Object listener, String methodName) {
    return new RadioButtonGroup(captions, listener, methodName);
  }

  
  @Override
  public CanvasItem createCanvas() {
    return new PaintCanvas();
  }

  @Override
  public TextItem createText() {
    return new TextField();
  }

  @Override
  public ListItem createList() {
    return null;
  }


  @Override
  public ComboItem createCombo() {
    return new ComboField();
  }

  @Override
  public TableView createTable() {
    notYetImplemented();
    return null;
  }

  
  @Override
  public Checkable createCheckBox(String caption) {
    return new CheckBox(caption);
  }
  

  
  @Override
  public TextInput createTextInput() {
    return new TextArea();
  }
  
  @Override
  public Labelled createGroup(String title, ItemParent body) {
    return new GroupItem(title, (WidgetItem)body);
  }


  @Override
  public ScrollItem createScroll(ItemParent item) {
    return new ScrollPanel((WidgetItem)item);
  }

  
  @Override
  public LayoutItem createBorderLayout(
      ItemParent top, ItemParent left, ItemParent center, 
      ItemParent right, ItemParent bottom) {
    // The border layout maps to a FormPanel with all five regions; the horizontal and vertical
    // variants below pass null for the regions they do not use.
    return new FormPanel((WidgetItem)top, (WidgetItem)left, (WidgetItem)center, (WidgetItem)right, (WidgetItem)bottom);
  }

  @Override
  public LayoutItem createHorizontalLayout(
      ItemParent l, ItemParent c, ItemParent r) {
    // Left, center and right only; top and bottom are null.
    return new FormPanel(null, (WidgetItem)l, (WidgetItem)c, (WidgetItem)r, null);
  }

  @Override
  public LayoutItem createVerticalLayout(
      ItemParent top, ItemParent c, ItemParent bottom) {
    return new FormPanel((WidgetItem)top, null, (WidgetItem)c, null, (WidgetItem)bottom);
  }

  @Override
  public RowItem createRow(ItemParent... items) {
    // The anonymous ArrayConverter casts each element so the result is a WidgetItem array; it does
    // the same job as toItems.
    return new RowPanel(new ArrayConverter<ItemParent, WidgetItem>(WidgetItem.class) {
      @Override
      public WidgetItem convert(ItemParent s) {
        return (WidgetItem)s;
      }
    }.convertAll(items));
  }

  @Override
  public GridItem createGrid(ItemParent... items) {
    // Uses the same element-by-element cast as createRow.
    return new GridPanel(new ArrayConverter<ItemParent, WidgetItem>(WidgetItem.class) {
      @Override
      public WidgetItem convert(ItemParent s) {
        return (WidgetItem)s;
      }
    }.convertAll(items));
    
    
  }


  @Override
  public AlignItem createTopAlign(ItemParent item) {
    // Each align method picks the AlignedPanel subclass whose code encodes the requested corner or
    // edge.
    return new AlignedPanel.TopAlign((WidgetItem)item);
  }

  @Override
  public AlignItem createTopLeftAlign(ItemParent item) {
    return new AlignedPanel.TopLeftAlign((WidgetItem)item);
  }
  
  @Override
  public AlignItem createTopRightAlign(ItemParent item) {
    return new AlignedPanel.TopRightAlign((WidgetItem)item);
  }
  

  @Override
  public AlignItem createCenterAlign(ItemParent item) {
    return new AlignedPanel.CenterAlign((WidgetItem)item);
  }
  

  @Override
  public AlignItem createLeftAlign(ItemParent item) {
    return new AlignedPanel.LeftAlign((WidgetItem)item);
  }

  @Override
  public AlignItem createRightAlign(ItemParent item) {
    return new AlignedPanel.RightAlign((WidgetItem)item);
  }
  

  @Override
  public AlignItem createBottomAlign(ItemParent item) {
    return new AlignedPanel.BottomAlign((WidgetItem)item);
  }

  @Override
  public AlignItem createBottomLeftAlign(ItemParent item) {
    return new AlignedPanel.BottomLeftAlign((WidgetItem)item);
  }
  
  @Override
  public AlignItem createBottomRightAlign(ItemParent item) {
    return new AlignedPanel.BottomRightAlign((WidgetItem)item);
  }
  

  @Override
  public TabItem createTabs(ItemParent... items) {
    return null;
  }


  @Override
  public RadioGroupItem createRadioGroup(ItemParent... items) {
    return new RadioGroup(toItems(items));
  }

  /**
   * Turns the varargs array into a WidgetItem array through an ArrayConverter whose convert step
   * is a plain cast.
   */
  private WidgetItem[] toItems(ItemParent[] items) {
    ArrayConverter<ItemParent, WidgetItem> wrapper = new ArrayConverter<ItemParent, WidgetItem>(WidgetItem.class) {
      @Override
      public WidgetItem convert(ItemParent s) {
        return (WidgetItem)s;
      }
    };
    return wrapper.convertAll(items);
  }

  
  @Override
  public ImageProvider createImage(byte[] bytes) {
    // The raw image bytes go to ImageSource, which is also the type createLabel(ImageProvider)
    // expects back.
    return new ImageSource(bytes);
  }

  private void notYetImplemented() {
    throw new InternalError("not yet");
  }

  @Override
  public void invokeAndWait(Runnable r) {
    notYetImplemented();
  }

  @Override
  public void invokeLater(Runnable r) {
    notYetImplemented();
  }

  Display getDisplay() {
    // The Display is created on first use, on the calling thread. SWT ties a Display to the thread
    // that creates it, so later widget calls must come from that same thread.
    if (display == null) display = new Display();
    return display;
  }
  @Override
  public void runEventLoop() {
    // Runs forever: each pass dispatches one pending event and sleeps when none is waiting, so the
    // loop never returns to the caller. It reads the static display field directly, so getDisplay
    // must have run first, for example through createWindow.
    for (;;) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }
}
