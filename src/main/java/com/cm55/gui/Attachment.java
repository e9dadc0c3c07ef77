package com.cm55.gui;

/** アイテムに付けられるもの */
public interface Attachment {
}
