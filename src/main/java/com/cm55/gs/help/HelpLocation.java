/*
 * Opens a help page by appending its relative path to a base URL and launching the result through
 * SWT.
 */
package com.cm55.gs.help;

import java.io.File;

import org.eclipse.swt.program.Program;

/**
 * ヘルプの場所。ヘルプの基底URL（システムプロパティgs.help.url、無ければ./helpディレクトリ）からのパス。
 */
public class HelpLocation {

  protected final String path;

  public HelpLocation(String path) {
    this.path = path;
  }

  /** ヘルプの基底URL。/で終わる */
  private static String baseUrl() {
    String base = System.getProperty("gs.help.url", new File("help").toURI().toString());
    // File.toURI ends in "/" only for an existing directory, and the property value may omit it,
    // so the slash is added when it is absent.
    return base.endsWith("/") ? base : base + "/";
  }

  /** ブラウザ等で表示する */
  public void show() {
    Program.launch(baseUrl() + path);
  }
}
