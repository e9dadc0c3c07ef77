/*
 * Single-method check applied to an arbitrary target object before an operation.
 */
package com.cm55.gs.swt.editor;

/**
 * 操作してよいかを調べる。ロックされていればfalse
 */
public interface LockChecker {
  boolean check(Object target);
}
