/*
 * Holds a name together with its reading, and splits a full name and its reading into family and
 * given parts. Instances compare by both fields, so they serve as hash keys where the same name
 * with a different reading must stay distinct.
 */
package com.cm55.gs.setup;

import com.cm55.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 名前とその読みの組。
 * </p>
 *
 *
 */
public class NameYomi {

  public final String name;
  public final String yomi;

  private static final String spacePrefix = "[\\s　]*";
  private static final String spaceSeparator = "[\\s　]+";
  private static final String BODY = "([^\\s　]+)";

  public NameYomi(String name, String yomi) {
    this.name = name;
    this.yomi = yomi;
  }

  public int hashCode() {
    return name.hashCode()^yomi.hashCode();
  }

  public boolean equals(Object o) {
    if (!(o instanceof NameYomi)) return false;
    NameYomi that = (NameYomi)o;
    if (name.equals(that.name) && yomi.equals(that.yomi)) return true;
    return false;
  }

  public String toString() {
    return "NameYomi "+name+":"+yomi;
  }
  private static final Pattern namePattern = Pattern.compile("^"+spacePrefix+BODY+spaceSeparator+BODY+spacePrefix+"$");
  public static Pair<NameYomi,NameYomi> split(String name,String yomi) {
    if (name == null || yomi == null) return null;
    if (name.indexOf('(') >= 0 || name.indexOf('（') >= 0) return null;

    Matcher nameMatcher = namePattern.matcher(name);
    if (!nameMatcher.matches()) return null;

    Matcher yomiMatcher = namePattern.matcher(yomi);
    if (!yomiMatcher.matches()) return null;

    assert(nameMatcher.groupCount() == 2);
    assert(yomiMatcher.groupCount() == 2);

    NameYomi fNameYomi = new NameYomi(nameMatcher.group(1),yomiMatcher.group(1));
    NameYomi pNameYomi = new NameYomi(nameMatcher.group(2),yomiMatcher.group(2));

    if (fNameYomi.name.length() > 3) return null;
    if (pNameYomi.name.length() > 3) return null;

    return new Pair<NameYomi,NameYomi>(fNameYomi,pNameYomi);
  }
}
