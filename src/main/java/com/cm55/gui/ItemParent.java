package com.cm55.gui;

/** ファクトリが作るアイテム。他のアイテムの親となりうるもの */
public interface ItemParent {
}
