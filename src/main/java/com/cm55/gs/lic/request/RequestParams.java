/*
 * Holds request parameters as an ordered list of name/value pairs; entries keep insertion order,
 * and duplicates are allowed. The nested subclasses fill in the fixed parameters for an update
 * request and a license request when they are constructed. getEntries returns the list itself
 * rather than a copy.
 */
package com.cm55.gs.lic.request;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * パラメータ。
 */
public class RequestParams  {

  private List<Param> list = new ArrayList<>();

  public void add(String name, String value) {
    addEntry(new Param(name, value));
  }

  public void addEntry(Param param) {
    list.add(param);
  }

  public Iterable<Param> getEntries() {
    return list;
  }

  public static class Param {
    public final String name;
    public final String value;

    /**
     * When assertions are on, the name must come back unchanged from URL encoding; the value is
     * not checked, and the catch turns the checked encoding exception into an error.
     */
    public Param(String name, String value) {
      this.name = name;
      this.value = value;
      try {
        assert URLEncoder.encode(name, "UTF-8").equals(name);
        assert URLEncoder.encode(name, "UTF-8").equals(name);
      } catch (Exception ex) { throw new InternalError(); }
    }

    @Override
    public String toString() {
      // Name and value are joined as they are, without encoding.
      return name + "=" + value;
    }
  }

  /** アップデータ取得リクエスト */
  public static class UpdateRequest extends RequestParams {
    public UpdateRequest() {
      add("request", "update");
      add("version", "1.40.13");
    }
  }

  /** ライセンス取得リクエスト */
  public static class LicenseRequest extends RequestParams {
    public LicenseRequest(String productId, int updateNo) {
      add("request", "license");
      add("productId", productId);
      // The update number is sent as its decimal string.
      add("updateNo", ""+updateNo);
      add("version", "1.40.13");
    }
  }
}
