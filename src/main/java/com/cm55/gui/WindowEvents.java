/*
 * Event types for a window's close sequence, each carrying the window as its source: a CloseQuery
 * that listeners can veto, a confirmation, a close notice sent before disposal, and a dispose
 * notice.
 */
package com.cm55.gui;

import java.util.EventObject;

/** ウィンドウが発するイベント。sourceはウィンドウ */
public interface WindowEvents {

  /** クローズしてよいかの問い合わせ。リスナがcanCloseをfalseにすればクローズしない */
  public static class CloseQuery extends EventObject {
    private static final long serialVersionUID = 1L;
    /**
     * Starts true, so a query that no listener changes allows the close; a listener that sets it
     * to false blocks the close.
     */
    public boolean canClose = true;
    public CloseQuery(Window window) { super(window); }
  }

  /** クローズが確定した */
  public static class CloseConfirmed extends EventObject {
    private static final long serialVersionUID = 1L;
    public CloseConfirmed(Window window) { super(window); }
  }

  /** クローズする。破棄の前に通知される */
  public static class CloseEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    public CloseEvent(Window window) { super(window); }
  }

  /** 破棄された */
  public static class DisposeEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    public DisposeEvent(Window window) { super(window); }
  }
}
