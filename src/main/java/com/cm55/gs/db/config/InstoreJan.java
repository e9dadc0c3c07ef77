/*
 * Holds the in-store JAN settings (four prefixes, a format spec and an enabled flag) as one
 * serializable object loaded through Prefs. Each get…Format method pairs one prefix with a fixed
 * count of price digits. Format checks a 13-digit code against that prefix and the EAN-13 check
 * digit, then cuts out the code and, for prefix 2, the price.
 */
package com.cm55.gs.db.config;

import java.io.Serializable;

import com.cm55.gs.db.Prefs;
import com.cm55.gs.orm.DbSession;

/**
 * インストアJANコードの設定。設定（Prefs）として保持する。
 * 四つのプレフィクス（JANコードの先頭二桁）と、コードの書式。
 */
public class InstoreJan implements Serializable {
  private static final long serialVersionUID = 1L;

  /** 文字列の設定項目 */
  public static class Text implements Serializable {
    private static final long serialVersionUID = 1L;
    private String text = "";

    public void setText(String text) {
      this.text = text;
    }
  }

  /** コードの書式 */
  public static class FormatSpec implements Serializable {
    private static final long serialVersionUID = 1L;
    private String spec = "";

    public void set(String spec) {
      this.spec = spec;
    }
  }

  private Text prefix1 = new Text();
  private Text prefix2 = new Text();
  private Text prefix3 = new Text();
  private Text prefix4 = new Text();
  private FormatSpec format = new FormatSpec();
  private boolean enabled;

  public Text getPrefix1() {
    return prefix1;
  }

  public Text getPrefix2() {
    return prefix2;
  }

  public Text getPrefix3() {
    return prefix3;
  }

  public Text getPrefix4() {
    return prefix4;
  }

  public FormatSpec getFormat() {
    return format;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public static InstoreJan load(DbSession session) {
    return Prefs.get(session, InstoreJan.class, true);
  }

  /** 商品コード。プレフィクス1 */
  public Format getGoodsFormat() {
    return new Format(prefix1, 0);
  }

  /** 商品コードと五桁の価格。プレフィクス2 */
  public Format getPriceFormat() {
    return new Format(prefix2, 5);
  }

  /** 顧客コード。プレフィクス3 */
  public Format getCustomerFormat() {
    return new Format(prefix3, 0);
  }

  /** レシート番号。プレフィクス4 */
  public Format getReceiptFormat() {
    return new Format(prefix4, 0);
  }

  /**
   * 13桁のインストアコードの読み方。プレフィクス、コード、価格（無い場合もある）、チェックデジットの順。
   * 無効の時、プレフィクスが空の時、プレフィクスやチェックデジットが合わない時は読めない（null）。
   */
  public class Format {
    private final String prefix;
    private final int priceDigits;

    /**
     * Copies the prefix text now, so editing the Text later does not change an existing Format;
     * the enabled flag, by contrast, is read live in matches.
     */
    Format(Text prefix, int priceDigits) {
      this.prefix = prefix.text;
      this.priceDigits = priceDigits;
    }

    /** コード。読めなければnull */
    public Integer decode(String jan) {
      if (!matches(jan)) return null;
      // Example with prefix 02 and 5 price digits, on 0212345006009: characters 2 to 6 give 12345,
      // and decodePrice reads 00600 as 600. Parsing as long lets a longer code be rejected as null
      // instead of overflowing int.
      long code = Long.parseLong(jan.substring(prefix.length(), 12 - priceDigits));
      return code > Integer.MAX_VALUE ? null : (int)code;
    }

    /** 価格。読めなければnull */
    public Integer decodePrice(String jan) {
      if (!matches(jan) || priceDigits == 0) return null;
      return Integer.valueOf(jan.substring(12 - priceDigits, 12));
    }

    private boolean matches(String jan) {
      if (!enabled || prefix.isEmpty() || jan == null || !jan.matches("\\d{13}") || !jan.startsWith(prefix)) return false;
      int sum = 0;
      // Weights 1 and 3 alternate from the first digit; for 021234500600 the sum is 51, so the
      // check digit must be (10 - 1) % 10 = 9.
      for (int i = 0; i < 12; i++) sum += (jan.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
      return (10 - sum % 10) % 10 == jan.charAt(12) - '0';
    }
  }
}
