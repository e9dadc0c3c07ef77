package com.cm55.gui;

/** リスト */
public interface ListItem extends ItemParent {
}
