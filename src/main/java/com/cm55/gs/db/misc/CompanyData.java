/*
 * Holds the company's own details as a serializable object stored through Prefs rather than in a
 * table; load and save read and write it through a session.
 */
package com.cm55.gs.db.misc;

import java.io.Serializable;

import com.cm55.gs.db.Prefs;
import com.cm55.gs.orm.DbSession;

/**
 * 自社の情報。設定（{@link Prefs}）として保持する。
 */
public class CompanyData implements Serializable {
  private static final long serialVersionUID = 1L;

  /** ロゴ画像（PNG） */
  public byte[] logoImage;
  public String name = "";
  public String address = "";
  public String phone = "";
  public String fax = "";

  /** 自社情報。無ければ空のもの */
  public static CompanyData load(DbSession session) {
    return Prefs.get(session, CompanyData.class, true);
  }

  public static void save(DbSession session, CompanyData data) {
    Prefs.put(session, data);
  }
}
