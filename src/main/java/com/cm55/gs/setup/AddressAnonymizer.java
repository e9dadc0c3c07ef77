package com.cm55.gs.setup;

import com.cm55.gs.db.br.ClassTree;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.QueryResult;
import com.cm55.util.Criteria;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地名をアノニマイズ化
 */
public class AddressAnonymizer {

  private static final Logger logger = LoggerFactory.getLogger(AddressAnonymizer.class);

  private DbSession session;


  /**
   * nameCounter and nameMap give each distinct area name one label for the whole run, so the same
   * town name gets the same label in every address.
   */
  private int nameCounter = 0;

  private Map<String, String> nameMap = new HashMap<String, String>();

  /**
   * Unseeded, so the randomized zip codes differ on each run.
   */
  private Random random;

  public AddressAnonymizer(DbSession session) {
    this.session = session;
    random = new Random();
  }

  public void execute(Criteria progRoot)  {

    if (progRoot == null) progRoot = new Criteria();

    Criteria progArray = progRoot.createChild(null,2);
    anonymizeAddresses(progArray.createChild("スクランブル",1));
    // The constructor does all the work: it renames the region tree and writes it. The instance is
    // not kept.
    new RegionNameConverter(session);
    // One commit covers both the address row updates and the tree write.
    session.commit(null);
    progRoot.done();
  }

  private void anonymizeAddresses(Criteria progRoot)  {
    QueryResult qr = session.query("select loc_address1, loc_zip_code, f_id from br_location");
    try {
      while (qr.next()) {
        progRoot.activity();
        String address = qr.getString(0);
        String zipCode = qr.getString(1);
        Long id = (Long)qr.getObject(2);
        // Rows without an address are left as they are, zip code included.
        if (address == null) continue;
        String convertedAddress = convertAddress(address);
        String convertedZip = randomizeZipCode(zipCode);
        if (logger.isTraceEnabled()) logger.trace(convertedAddress);
        session.execute("update br_location set loc_address1=?, loc_zip_code=? where f_id="+id, convertedAddress, convertedZip);
      }
    } finally {
      qr.close();
    }
    progRoot.done();
  }

  /**
   * 行政区画名とその区画文字（都道府県郡市区町村）に一致する
   */
  private static final Pattern addressPattern = Pattern.compile("([^都道府県郡市区町村]+)([都道府県郡市区町村])");
  /**
   * ASCII, full-width and kanji numerals. The first of any of them after the last area suffix
   * starts the numeric tail, which is kept unchanged, so a kanji numeral in a place name with a
   * suffix, such as 四日市市, is converted with it.
   */
  private static final String digitChars = "0123456789０１２３４５６７８９一二三四五六七八九十";
  /**
   * Example: for "東京都千代田区見本町1-2-3", the stems "東京", "千代田" and "見本" become labels. The suffixes 都,
   * 区 and 町 and the tail "1-2-3" stay. Non-empty text after the last suffix is also passed
   * through convertAreaName; suffix characters that start no match are kept as they are.
   */
  private String convertAddress(String address) {
    // 数字部分を取り分ける
    int numberIndex = findNumberStart(address);
    String addressNumber = address.substring(numberIndex);

    // 区画部分のみを変換する
    StringBuilder converted = new StringBuilder();
    address = address.substring(0,numberIndex);
    Matcher matcher = addressPattern.matcher(address);
    int endIndex = 0;
    while (matcher.find()) {
      converted.append(address, endIndex, matcher.start());
      converted.append(convertAreaName(matcher.group(1)) + matcher.group(2));
      endIndex = matcher.end();
    }
    if (endIndex < address.length()) converted.append(convertAreaName(address.substring(endIndex)));

    return converted.toString() + addressNumber;
  }

  /**
   * Returns the length when there is no digit after the last area suffix, so the whole address is
   * converted and the kept tail is empty.
   */
  private int findNumberStart(String s) {
    Matcher matcher = addressPattern.matcher(s);
    int start = 0;
    while (matcher.find()) start = matcher.end();
    for (int i = start; i < s.length(); i++) {
      if (digitChars.indexOf(s.charAt(i)) >= 0) return i;
    }
    return s.length();
  }

  private String convertAreaName(String name) {
    String result = nameMap.get(name);
    if (result != null) return result;
    result = IndexLabel.toLabel(nameCounter++);
    nameMap.put(name, result);
    return result;
  }

  /**
   * 郵便番号をランダム化
   */
  private String randomizeZipCode(String zipCode) {
    if (zipCode == null) return null;
    StringBuilder buf = new StringBuilder();
    for (char c: zipCode.toCharArray()) {
      if (!Character.isDigit(c)) {
        buf.append(c);
        continue;
      }
      // Only digits are replaced, so hyphens and the overall length stay as they were.
      c = (char)('0'+Math.abs(random.nextInt()) % 10);
      buf.append(c);
    }
    return buf.toString();
  }

  /**
   * 地域分類ツリーのノード名を置き換える
   */
  static class RegionNameConverter {

    protected DbSession session;

    RegionNameConverter(DbSession session) {
      this.session = session;

      ClassTree.Manager ctStore =
          session.getStore(ClassTree.class);

      // Get the top region
      final ClassTree ct = ctStore.get(ClassTree.REGION);
      ClassTree.Node root = ct.getRoot();

      new Object() {
        public void convertNode(String indent, ClassTree.Node node) {
          node.setName(convert(node.getName()));
          System.out.println(indent+node.getName());
          for (ClassTree.Node child: node.getChildren()) {
            convertNode(indent+" ", child);
          }
        }
      }.convertNode("", root);
      ct.write(null);
    }

    /**
     * The first matching suffix is kept and the stem replaced, e.g. "見本町" becomes a label plus
     * "町".
     */
    private static String suffixes[] = { "小学校区", "県", "府","道", "都", "町", "市" };

    /**
     * This counter is separate from AddressAnonymizer's nameCounter. Both start at 0, so an equal
     * label in the tree and in an address need not stand for the same name.
     */
    private int counter;

    private String convert(String s) {
      if (s.equals("地域分類")) return s;
      if (s.endsWith("伊集院")) return "本社";
      for (int i = 0; i < suffixes.length; i++) {
        if (s.endsWith(suffixes[i])) {
          return nextName()+suffixes[i];
        }
      }
      return nextName();
    }

    private String nextName() {
      return IndexLabel.toLabel(counter++);
    }
  }
}
