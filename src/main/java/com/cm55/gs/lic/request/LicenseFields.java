/*
 * Tree of license key/value pairs, built by splitting dotted keys into nested sections. Each node
 * keeps its path prefix, so error messages name the full key. The typed getters go through
 * getString for the required check.
 */
package com.cm55.gs.lic.request;

import java.util.LinkedHashMap;
import java.util.Map;

import com.cm55.util.EDate;

/**
 * ライセンスのフィールド。値とセクション（下位のフィールド）をキーで引く。
 * requiredのフィールドが無ければ例外、そうでなければnullを返す。
 */
public class LicenseFields {

  private final String path;
  private final Map<String, String> values = new LinkedHashMap<>();
  private final Map<String, LicenseFields> sections = new LinkedHashMap<>();

  LicenseFields(String path) {
    this.path = path;
  }

  /** キー「a.b.c」の値を置く。「a」「b」はセクション */
  void put(String key, String value) {
    int dot = key.indexOf('.');
    if (dot < 0) {
      values.put(key, value);
      return;
    }
    String name = key.substring(0, dot);
    // Example: put("a.b.c", v) on the root makes section "a" with path "a.", inside it section "b"
    // with path "a.b.", and stores c there. A repeated key replaces the earlier value.
    sections.computeIfAbsent(name, n -> new LicenseFields(path + n + ".")).put(key.substring(dot + 1), value);
  }

  public String getString(String key, boolean required) {
    String value = values.get(key);
    if (value == null && required) throw new IllegalArgumentException("フィールドがありません:" + path + key);
    return value;
  }

  /** 日付。形式はyyyy/MM/dd */
  public EDate getDate(String key, boolean required) {
    String value = getString(key, required);
    if (value == null) return null;
    String[] parts = value.split("/");
    if (parts.length != 3) throw new IllegalArgumentException("日付が異常です:" + path + key);
    // Integer.parseInt throws NumberFormatException for a non-numeric part, and the three numbers
    // are passed to EDate as they are.
    return new EDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
  }

  public Integer getInteger(String key, boolean required) {
    String value = getString(key, required);
    if (value == null) return null;
    return Integer.valueOf(value);
  }

  public LicenseFields getSection(String key, boolean required) {
    LicenseFields section = sections.get(key);
    if (section == null && required) throw new IllegalArgumentException("セクションがありません:" + path + key);
    return section;
  }

  /** このレベルのキー。値とセクションの両方 */
  public Iterable<String> keys() {
    LinkedHashMap<String, Object> all = new LinkedHashMap<>(values);
    all.putAll(sections);
    // putAll keeps the first position of a name that is both a value and a section, so such a name
    // is listed once, among the values.
    return all.keySet();
  }
}
