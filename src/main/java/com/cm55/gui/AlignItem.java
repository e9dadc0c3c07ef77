package com.cm55.gui;

/** 内容を揃えて配置するパネル */
public interface AlignItem extends ItemParent {
}
