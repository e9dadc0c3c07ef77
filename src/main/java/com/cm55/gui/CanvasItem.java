package com.cm55.gui;

/** 描画キャンバス */
public interface CanvasItem extends ItemParent {
}
