/*
 * Presents a top-level SWT Shell as a Window. The constructor calls setContent, which realizes the
 * Shell at once, so methods that use control directly work right after construction. Modal mode
 * and frame attributes are Shell style bits, so changing either one rebuilds the Shell through
 * recreate. The close button, Escape and close() all go through confirmClose, where listeners can
 * veto with CloseQuery, and then through doClose, which dispatches CloseEvent and disposes the
 * Shell when disposeOnClose is set. Disposal of the current Shell is reported as a DisposeEvent.
 */
package com.cm55.b.swt;

import com.cm55.gui.ImageProvider;
import com.cm55.gui.Window;
import com.cm55.gui.WindowEvents;

import java.awt.Dimension;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

/**
 * ウィンドウを表す。常にトップレベルコンポーネントであり、親Compositeを必要としない。
 */
public class ShellWindow extends TypedControl<Shell> implements Window {

  private static final Logger logger = LoggerFactory.getLogger(ShellWindow.class);
  
  /**
   * Read only in keyTraversed; when it is false, Escape is still consumed but does not close the
   * window.
   */
  private boolean closeOnEscape = false;
  private boolean disposeOnClose = true;
  private Display display;
  /**
   * The default is every attribute, giving close, minimize and maximize buttons, resizing, a title
   * and a border.
   */
  private java.util.EnumSet<FrameAttribute> frameAttributes = EnumSet.allOf(FrameAttribute.class);
  /**
   * null means modeless: no modal style bit is set and open returns at once.
   */
  private ModalMode modalMode = null;
  private String title;
  private WidgetItem content;
  
  /**
   * Modal mode and frame attributes become Shell style bits when the Shell is created, so a
   * realized Shell is created again, with its content, and the old one disposed.
   */
  private void recreate() {
    if (control == null) return;
    Shell old = control;
    // The new Shell and its content are built before the old Shell is disposed. The dispose
    // listener compares against the current control, so disposing the old Shell raises no
    // DisposeEvent.
    realize(null, false);
    old.dispose();
  }
  
  public ShellWindow(Display parentDisplay, String title, WidgetItem rootItem) {
    this.display = parentDisplay;
    this.title = title;
    // Realizes the Shell immediately, so control is non-null from here on.
    setContent(rootItem);
  }
  
  @Override
  public Shell getControl() { return super.getControl(); }
  
  public Dimension getSize() {
    Point size = control.getSize();
    return new Dimension(size.x, size.y);
  }
  
  @Override
  public Window setSize(int width, int height) {
    control.setSize(width, height);
    return this;
  }
  
  @Override
  public Window setImage(ImageProvider image) {
    return this;
  }
  
  @Override
  public Window setTitle(String t) {
    this.title = t;
    if (control != null) this.control.setText(t);
    return this;
  }

  @Override
  public Window setModalMode(ModalMode v) { 
    this.modalMode = v;
    recreate();
    return this; 
  }

  @Override
  public Window setFrameAttributes(EnumSet<FrameAttribute> frameAttr) { 
    this.frameAttributes = frameAttr;
    recreate();
    return this;
  }

  @Override
  public Window pack() { 
    control.pack();
    return this; 
  }
  
  @Override
  public Window center() {
    Point size = control.getSize();   
    Rectangle displayBounds = control.getDisplay().getBounds();
    
    // For example, a 400x300 shell on a 1920x1080 display at 0,0 is placed at (760, 390).
    Point position = new Point(
        displayBounds.x + (displayBounds.width - size.x) / 2,
        displayBounds.y + (displayBounds.height - size.y) / 2);
    
    control.setLocation(position.x, position.y);
    return this;
  }
  
  /** 
   * エスケープキーでウィンドウを閉じるかどうかを設定する。
   **/
  @Override
  public Window setCloseOnEscape(boolean v) { 
    this.closeOnEscape = v; 
    return this;
  }
  
  @Override
  public Window setDisposeOnClose(boolean v) { 
	  this.disposeOnClose = v; 
	  return this;
  }

  /** 
   * 内容のアイテムを設定し、ウィンドウを作成する。    
   */
  public Window setContent(WidgetItem aItem) {
    if (aItem == null) throw new IllegalArgumentException("Item must be not null");
    // Once the constructor has set content, every later call throws, so the content can never be
    // replaced.
    if (this.content != null) throw new IllegalStateException("Item already realized");
    
    this.content = aItem;
    addChildren(content);
    realize(null, false);
    return this;
  }
  
  /**
   * Shellを作成し、リスナーを登録して内容のアイテムを配置する。
   */
  @Override
  public Shell realize(Composite parent, boolean first) {
    
    if (logger.isTraceEnabled()) logger.trace("realize "+parent + "," +first);
    
    // For example, the default attributes with APPLICATION_MODAL combine CLOSE, MIN, MAX, RESIZE,
    // TITLE, BORDER and APPLICATION_MODAL.
    int style = frameStyleBits(frameAttributes) | modalStyleBits(modalMode);
    if (logger.isTraceEnabled()) logger.trace("style "+Integer.toHexString(style));
    this.control = new Shell(display, style);

    // クローズイベントはここで処理する。
    control.addShellListener(new ShellAdapter() {
      @Override
      public void shellClosed(ShellEvent e) {
        if (logger.isTraceEnabled()) logger.trace(ShellWindow.this.getClass()+" shellClosed event");
        // Setting doit=false cancels the native close, so the shell stays open unless doClose
        // disposes it, as it does when disposeOnClose is set.
        e.doit = false;
        if (!confirmClose()) return;
        doClose();
      }
    });

    // 破棄
    control.addDisposeListener(new DisposeListener() {
    	// Comparing with the current control ignores disposal of a Shell that recreate has
    	// replaced.
    	public void widgetDisposed(org.eclipse.swt.events.DisposeEvent e) { if (e.widget == control) onDisposed(); }
    });

    // キー押下処理
    control.addTraverseListener(new TraverseListener() {
      @Override
      public void keyTraversed(TraverseEvent e) { ShellWindow.this.keyTraversed(e); }
    });

    // タイトルがnullであれば、変更されない
    if (title != null) control.setText(title);
    
    // Passing false makes a container such as FormPanel lay out directly on the Shell instead of
    // nesting a new Composite.
    content.realize(control, false);

    return control;
  }
  
  /**
   * オープンする。shellを表示する。
   * モーダルの場合は、ウィンドウが閉じられるまでメッセージ処理を行う。
   */
  @Override
  public Window open() {
    control.open();
    // Modeless windows return right after opening. Modal ones run the event loop here until the
    // Shell is disposed or hidden, so the call blocks until then.
    if (modalMode == null) return this;

    // モーダルウィンドウのメッセージ処理を行う。
    Display display = control.getDisplay(); 
    while (!control.isDisposed() && control.isVisible()) {
      // Sleeps when no event was waiting, so the loop does not spin.
      if (!display.readAndDispatch()) { display.sleep(); }
    }
    return this;
  }

  /** このウィンドウを閉じる */
  @Override
  public Window close() {
    if (!confirmClose()) return this;
    doClose();
    return this;
  }
  
  protected void keyTraversed(TraverseEvent e) {
    switch (e.detail) {
    case SWT.TRAVERSE_ESCAPE:
      if (closeOnEscape) close();
      // Escape is consumed whether or not it closes the window, so the platform does not act on
      // it.
      e.doit = false;
      break;
    default:
      break;
    }
  }
  
  /** クローズの確認を行う。 */
  private boolean confirmClose() {
    WindowEvents.CloseQuery e = new WindowEvents.CloseQuery(this);
    dispatch(e);
    // Only when canClose is still true after listeners have run is CloseConfirmed sent.
    if (e.canClose) dispatch(new WindowEvents.CloseConfirmed(this));
    return e.canClose;
  }
  
  private void doClose() {
    if (logger.isTraceEnabled()) logger.trace("doClose ... " + getClass());
    dispatch(new WindowEvents.CloseEvent(this));
    // When disposeOnClose is false the Shell stays, and because shellClosed cancelled the native
    // close, the window remains open.
    if (disposeOnClose) {
      control.dispose();
    }
  }
  
  private final void onDisposed() {
    if (logger.isTraceEnabled()) logger.trace("shellDisposed ... " + getClass());
    dispatch(new WindowEvents.DisposeEvent(this));
  }
  
  private static int modalStyleBits(ModalMode modalMode) {
    // null maps to no modal bit at all.
    if (modalMode == null) return 0;
    switch (modalMode) {
    case APPLICATION_MODAL: return SWT.APPLICATION_MODAL;
    case PRIMARY_MODAL: return SWT.PRIMARY_MODAL;
    case SYSTEM_MODAL: return SWT.SYSTEM_MODAL;
    }
    assert false;
    return 0;
  }
  
  /**
   * ShellウィンドウのSWT style bitを作成する。
   */
  private int frameStyleBits(EnumSet<FrameAttribute> frameAttr) {
    // 各属性に対応するビットを立てる
    int styleBits= 0;
    // Each attribute adds one bit, so an empty set yields 0.
    for (FrameAttribute attr: frameAttr) {
      switch (attr) {
      case CLOSE_BUTTON: styleBits |= SWT.CLOSE; continue;
      case MIN_BUTTON: styleBits |= SWT.MIN; continue;
      case MAX_BUTTON: styleBits |= SWT.MAX; continue;
      case RESIZABLE: styleBits |= SWT.RESIZE; continue;
      case HAS_TITLE: styleBits |= SWT.TITLE; continue;
      case HAS_BORDER: styleBits |= SWT.BORDER; continue;
      }
      assert false;
    }
    return styleBits;
  }
}
