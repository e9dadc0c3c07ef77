/*
 * Serializable pair of receipt header and footer texts, both public and starting as empty strings
 * rather than null.
 */
package com.cm55.gs.dev.rp;

import java.io.Serializable;

/**
 * レシートのヘッダとフッタ。設定（Prefs）として保持する。
 * #で始まる行はプリンタへの指示（#tall #center #normal #left）。
 */
public class ReceiptHeadFoot implements Serializable {
  private static final long serialVersionUID = 1L;

  public String head = "";
  public String foot = "";
}
