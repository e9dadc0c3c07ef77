/*
 * Feature switches come from the system property gs.feature.NAME; any value other than true,
 * compared case-insensitively, turns the feature off.
 */
package com.cm55.gs;

/**
 * システム設定。機能の切り替えはシステムプロパティ gs.feature.（機能名）で、指定が無ければ有効。
 */
public class SysConfig {

  public static boolean isEnabled(Feature feature) {
    return Boolean.parseBoolean(System.getProperty("gs.feature." + feature.name(), "true"));
  }
}
