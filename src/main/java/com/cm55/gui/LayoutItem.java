package com.cm55.gui;

/** 上下左右中央に内容を配置するパネル */
public interface LayoutItem extends ItemParent {
}
