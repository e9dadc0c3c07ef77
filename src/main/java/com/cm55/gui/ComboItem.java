package com.cm55.gui;

/** コンボボックス */
public interface ComboItem extends ItemParent {
}
