package com.cm55.gui;

/** 一行テキスト */
public interface TextItem extends ItemParent {
}
