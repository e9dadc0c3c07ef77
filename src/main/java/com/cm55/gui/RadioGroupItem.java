package com.cm55.gui;

/** アイテムのラジオグループ */
public interface RadioGroupItem extends ItemParent {
}
