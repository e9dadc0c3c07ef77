/*
 * Creates the customer display, always wrapping a newly made PoleDisplay, whatever arguments are
 * given.
 */
package com.cm55.gs.dev.cd;

import org.eclipse.swt.widgets.Shell;

import com.cm55.gs.orm.DbSession;

/**
 * カスタマディスプレイを作る。表示器は客に向けたポールディスプレイ。
 */
public class CustomerDisplayFactory {

  /**
   * 表示器を開く。shellとfocusは、画面上に表示するものがフォーカスを戻すためのもの。
   * ポールディスプレイは画面を使わないので使わない。
   */
  public static CustomerDisplay create(Shell shell, DbSession session, IFocus focus) {
    return new CustomerDisplay(new PoleDisplay());
  }
}
