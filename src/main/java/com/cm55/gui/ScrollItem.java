package com.cm55.gui;

/** 内容をスクロールさせるパネル */
public interface ScrollItem extends ItemParent {
}
