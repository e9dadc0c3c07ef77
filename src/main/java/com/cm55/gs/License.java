/*
 * Serializable license data: a category, name, address and remarks, an array of BaseSlot entries
 * each holding maxTerms and an IpPattern, plus optional acquisition time, expiry and issue dates,
 * product id, update number, user title and a constraint. The five constructor values are final,
 * and the rest are filled in afterwards through setters. IpPattern only comes from parse, which
 * accepts a dotted pattern of exactly four parts, each either * or a number from 0 to 255.
 * createInvalid yields an INVALID license with empty name and address and no slots.
 */
package com.cm55.gs;

import java.io.Serializable;

import com.cm55.util.EDate;
import com.cm55.util.ETimestamp;

/**
 * ライセンスデータ。署名の検証されたライセンス行から作成される。
 */
public class License implements Serializable {
  private static final long serialVersionUID = 1L;

  /** ライセンスのカテゴリ */
  public enum Category {
    /** 期限付き */
    LIMITED,
    /** 試用 */
    TRIAL,
    /** 期限切れ後の猶予期間 */
    MORATORIUM,
    /** 期限無し */
    DYNFOREVER,
    /** 無効 */
    INVALID;
  }

  /** 制約 */
  public enum Constraint {
    NONE,
    PRESET_ONLY;
  }

  /** 拠点ごとの許可 */
  public static class BaseSlot implements Serializable {
    private static final long serialVersionUID = 1L;

    private int maxTerms;
    private IpPattern ipPattern;

    public void setMaxTerms(int maxTerms) {
      this.maxTerms = maxTerms;
    }

    public void setIpPattern(IpPattern ipPattern) {
      this.ipPattern = ipPattern;
    }
  }

  /** IPアドレスのパターン。各オクテットは数値か* */
  public static class IpPattern implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The parts are kept as the validated strings, so * and the original digits survive unchanged.
     */
    private final String[] octets;

    private IpPattern(String[] octets) {
      this.octets = octets;
    }

    public static IpPattern parse(String s) {
      String[] octets = s.trim().split("\\.");
      if (octets.length != 4) throw new IllegalArgumentException("IPパターンが異常です:" + s);
      for (String octet: octets) {
        if (octet.equals("*")) continue;
        int value = Integer.parseInt(octet);
        if (value < 0 || 255 < value) throw new IllegalArgumentException("IPパターンが異常です:" + s);
      }
      return new IpPattern(octets);
    }

    @Override
    public String toString() {
      // Rejoins the stored parts, so a parsed "192.168.*.10" prints back the same way.
      return String.join(".", octets);
    }
  }

  private final Category category;
  private final String name;
  private final String address;
  private final String remarks;
  private final BaseSlot[] baseSlots;
  private ETimestamp acquiredTime;
  private EDate expireDate;
  private String productId;
  private EDate issuedDate;
  private Integer updateNo;
  private String userTitle;
  /**
   * A license whose constraint is never set keeps NONE.
   */
  private Constraint constraint = Constraint.NONE;

  public License(Category category, String name, String address, String remarks, BaseSlot[] baseSlots) {
    this.category = category;
    this.name = name;
    this.address = address;
    this.remarks = remarks;
    this.baseSlots = baseSlots;
  }

  /** 無効なライセンス */
  public static License createInvalid() {
    // Remarks stay null here, while the slot array is empty rather than null.
    return new License(Category.INVALID, "", "", null, new BaseSlot[0]);
  }

  public void setAcquiredTime(ETimestamp acquiredTime) {
    this.acquiredTime = acquiredTime;
  }

  public void setExpireDate(EDate expireDate) {
    this.expireDate = expireDate;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public void setIssuedDate(EDate issuedDate) {
    this.issuedDate = issuedDate;
  }

  public void setUpdateNo(Integer updateNo) {
    this.updateNo = updateNo;
  }

  public void setUserTitle(String userTitle) {
    this.userTitle = userTitle;
  }

  public void setConstraint(Constraint constraint) {
    this.constraint = constraint;
  }
}
