/*
 * Builds a License from a list of signed text lines, holding only those lines and the time the
 * object was created. load first checks the signature over the raw lines, then reads the category,
 * the expiry, the numbered base slots and the other fields, and throws IllegalArgumentException
 * when a check fails. An expired LIMITED or TRIAL license gets a 21-day MORATORIUM; past that, an
 * invalid License is produced instead. Only lines and acquiredTime are serialized, so after
 * deserialization getLicense runs load again against the current date.
 */
package com.cm55.gs.lic;

import com.cm55.gs.License;
import com.cm55.gs.lic.request.LicenseFields;
import com.cm55.gs.lic.request.LicenseLines;
import com.cm55.util.KeepNames;
import com.cm55.util.EDate;
import com.cm55.util.ETimestamp;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 動的に生成されるライセンス。
 * 保持している行からライセンスデータを生成し、期限切れを判定する。
 */
@KeepNames
public class DynLicense implements Serializable {

  private static final Logger logger = LoggerFactory.getLogger(DynLicense.class);

  private static final long serialVersionUID = 1L;

  /**
   * Keys looked up in the fields parsed from the lines.
   */
  public static final String PRODUCT_ID = "productId";
  public static final String ISSUED_DATE = "issuedDate";
  public static final String NAME = "name";
  public static final String ADDRESS = "address";
  public static final String REMARKS = "remarks";
  public static final String EXPIRE_DATE = "expireDate";
  public static final String CATEGORY = "category";
  public static final String UPDATE_NO = "updateNo";
  public static final String USER_TITLE = "userTitle";

  /**
   * BASE names a section whose keys are base numbers; each of those is a section that may hold
   * maxTerms and ipPattern.
   */
  public static final String BASE = "base";
  public static final String MAX_TERMS = "maxTerms";
  public static final String IP_PATTERN = "ipPattern";

  /**
   * The CONSTRAINT value must equal the name of a License.Constraint constant, or load throws.
   */
  public static final String CONSTRAINT = "constraint";
  public static final String NONE = "NONE";
  public static final String PRESET_ONLY = "PRESET_ONLY";

  /**
   * The signed lines are the only input load reads, so they must survive serialization.
   */
  private List<String> lines;

  /**
   * Set once, when the object is created, and serialized, so every License that load builds gets
   * the same acquired time.
   */
  private ETimestamp acquiredTime = new ETimestamp();

  /**
   * Transient, so it is null after deserialization until getLicense rebuilds it.
   */
  private transient License license;

  /**
   * リクエストから実際のライセンスを生成する
   *
   * @param res リクエスト
   */
  public DynLicense(LicenseLines res) {
    this(res, new EDate());
  }

  /**
   * Taking the date as an argument lets expiry be judged against a chosen day instead of the
   * current one.
   */
  DynLicense(LicenseLines res, EDate today) {
    // The field must be set before load, which reads lines rather than res.
    lines = res.getLines();
    load(today);
  }

  /**
   * ライセンス情報を取得する。
   *
   * @return 実際のライセンスデータオブジェクト
   */
  public License getLicense() {
    // Null only after deserialization, because the constructor either sets license through load or
    // throws.
    if (license == null) load(new EDate());
    return license;
  }

  /**
   * 保持している文字列からライセンスデータを生成する。
   * 署名の検証も行う。
   * 読み込みに失敗すると例外が発生する。
   */
  void load(EDate today) {
    if (logger.isTraceEnabled()) {
      logger.trace("ensure " + today);
      for (String line: lines) logger.trace(" " + line);
    }

    // 署名の検証
    {
      // A false result means a wrong signature; an exception from verification is a verification error.
      boolean verified;
      try {
        // The signature is checked on the raw lines before any field value is used.
        verified = SignatureVerifier.verify(lines);
      } catch (Exception ex) {
        ex.printStackTrace();
        throw new IllegalArgumentException("署名検証エラーです");
      }
      if (!verified) {
        throw new IllegalArgumentException("署名が正しくありません");
      }
    }

    LicenseLines res = new LicenseLines(lines);
    LicenseFields ext = res.getFields();

    String name = ext.getString(NAME, true);
    String address = ext.getString(ADDRESS, true);
    EDate expireDate = ext.getDate(EXPIRE_DATE, true);
    String remarks = ext.getString(REMARKS, false);

    // カテゴリ
    String categoryName = ext.getString(CATEGORY, false);
    // A missing category counts as LIMITED.
    if (categoryName == null) categoryName = License.Category.LIMITED.name();
    License.Category category = null;
    // Matching is exact and case-sensitive; a name that matches no constant leaves category null
    // and is rejected just below.
    for (License.Category cat: License.Category.values()) {
      if (cat.name().equals(categoryName)) {
        category = cat;
        break;
      }
    }
    if (category == null) throw new IllegalArgumentException("カテゴリが指定されていません");

    // Only LIMITED, TRIAL and DYNFOREVER pass; any other category read from the lines, MORATORIUM
    // included, throws.
    switch(category) {
      case LIMITED:
      case TRIAL:
        // 通常のライセンスの場合に有効期限を判定
        if (expireDate.compareTo(today) < 0) {
          // 猶予期間に入る
          expireDate = expireDate.addDays(21);
          // An expiry equal to today is still valid, since only an earlier date compares below
          // zero.
          category = License.Category.MORATORIUM;
          // Example: expiry on the 1st gives a grace end of the 22nd; today the 22nd is
          // MORATORIUM, the 23rd yields an invalid license.
          if (expireDate.compareTo(today) < 0) {
            // Returning here skips the base slots and the fields below, so the invalid license
            // gets none of them.
            license = License.createInvalid();
            return;
          }
        }
        break;
      case DYNFOREVER:
        // A null expiry is what setExpireDate later receives for this category.
        expireDate = null;

        break;
      default:
        throw new IllegalArgumentException("カテゴリの値が異常です");
    }

    // BASE
    List<License.BaseSlot> baseSlotList = new ArrayList<>();
    LicenseFields baseMap = ext.getSection(BASE,  false);
    if (baseMap != null) {
      for (String baseNo: baseMap.keys()) {
        // Section keys must be decimal integers; anything else throws NumberFormatException.
        int number = Integer.parseInt(baseNo);
        LicenseFields oneBase = baseMap.getSection(baseNo,  true);

        // リストに要素を詰め込む
        while (baseSlotList.size() < number + 1) {
          baseSlotList.add(new License.BaseSlot());
        }
        License.BaseSlot baseSlot = baseSlotList.get(number);

        // An absent value leaves the slot at its default.
        Integer maxTerms = oneBase.getInteger(MAX_TERMS, false);
        if (maxTerms != null) baseSlot.setMaxTerms(maxTerms);

        String ipPattern = oneBase.getString(IP_PATTERN, false);
        if (ipPattern != null) baseSlot.setIpPattern(License.IpPattern.parse(ipPattern));
      }
    }

    ext.keys();

    // ライセンスを生成
    license = new License(category,
      name, address, remarks,
      baseSlotList.toArray(new License.BaseSlot[0]));

    // 取得時刻を設定
    license.setAcquiredTime(acquiredTime);

    // 有効期限
    license.setExpireDate(expireDate);

    // その他のデータ
    license.setProductId(ext.getString(PRODUCT_ID, true));
    // The issued date, update number and product id are read after the License exists, so a
    // failure here still leaves license set.
    license.setIssuedDate(ext.getDate(ISSUED_DATE, true));
    license.setUpdateNo(ext.getInteger(UPDATE_NO, true));
    license.setUserTitle(ext.getString(USER_TITLE, false));

    // With no constraint field, setConstraint is never called.
    String constraintName = ext.getString(CONSTRAINT, false);
    if (constraintName != null) {
      License.Constraint constraint = null;
      for (License.Constraint c: License.Constraint.values()) {
        if (constraintName.equals(c.name())) {
          constraint = c;
          break;
        }
      }
      if (constraint == null) throw new IllegalArgumentException("制約値が異常です");
      license.setConstraint(constraint);
    }
  }
}
