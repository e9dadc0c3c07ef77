package com.cm55.gui;

/** 内容を縦一列に並べるパネル */
public interface GridItem extends ItemParent {
}
