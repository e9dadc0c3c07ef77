/*
 * Holds the widget item an attachment was made for.
 */
package com.cm55.b.swt;

import com.cm55.gui.Attachment;

/**
 * アイテムに付けられたもの。付けられたアイテムを保持する。
 */
class SwtAttachment implements Attachment {

  final WidgetBase<?> item;

  SwtAttachment(WidgetBase<?> item) {
    this.item = item;
  }
}
