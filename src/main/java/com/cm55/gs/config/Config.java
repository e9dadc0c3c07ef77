package com.cm55.gs.config;

/**
 * 設定。システムプロパティから読む。
 */
public class Config {

  /** 開発モード。システムプロパティgs.develMode=trueの時 */
  public static boolean develMode = Boolean.getBoolean("gs.develMode");
}
