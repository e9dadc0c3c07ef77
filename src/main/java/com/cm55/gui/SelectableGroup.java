/*
 * Radio button group item; setVertical takes a flag and returns the group, so calls can be
 * chained.
 */
package com.cm55.gui;

/** 見出しから作られるラジオボタン群 */
public interface SelectableGroup extends ItemParent {
  SelectableGroup setVertical(boolean vertical);
}
