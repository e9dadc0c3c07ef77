/*
 * A toolkit-neutral top-level window. Every setter returns the window, so size, title, modality
 * and frame attributes can be chained before open. The window is also an ItemParent and carries
 * the WindowEvents types.
 */
package com.cm55.gui;

import java.util.EnumSet;

/** トップレベルのウィンドウ */
public interface Window extends WindowEvents, ItemParent {

  /** モーダルの種類。nullはモードレス */
  public enum ModalMode { APPLICATION_MODAL, PRIMARY_MODAL, SYSTEM_MODAL }

  /** 枠の属性 */
  public enum FrameAttribute { CLOSE_BUTTON, MIN_BUTTON, MAX_BUTTON, RESIZABLE, HAS_TITLE, HAS_BORDER }

  Window setSize(int width, int height);
  Window setImage(ImageProvider image);
  Window setTitle(String title);
  Window setModalMode(ModalMode mode);
  /**
   * The frame is described as a set of attributes, so an attribute absent from the EnumSet is
   * turned off.
   */
  Window setFrameAttributes(EnumSet<FrameAttribute> attributes);
  Window pack();
  Window center();
  Window setCloseOnEscape(boolean value);
  Window setDisposeOnClose(boolean value);
  /** 表示する。モーダルの場合は閉じられるまで戻らない */
  Window open();
  Window close();
}
