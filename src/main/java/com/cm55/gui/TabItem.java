package com.cm55.gui;

/** タブ */
public interface TabItem extends ItemParent {
}
