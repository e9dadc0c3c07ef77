package com.cm55.gui;

/** 表 */
public interface TableView extends ItemParent {
}
