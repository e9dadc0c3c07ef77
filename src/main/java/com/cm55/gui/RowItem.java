package com.cm55.gui;

/** 内容を横一行に並べるパネル */
public interface RowItem extends ItemParent {
}
