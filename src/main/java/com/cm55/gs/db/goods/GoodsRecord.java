/*
 * Maps the gs_goods table and gives its store three jobs: lookups by code, JAN or text; issuing
 * new goods codes; and holding the current goods selection. select replaces the selection and
 * notifies the listeners registered through addListener. nextCode combines the database maximum
 * with a counter kept in the store, so codes already handed out but not yet written are not issued
 * twice by the same store.
 */
package com.cm55.gs.db.goods;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.QueryResult;
import com.cm55.gs.orm.RecordSelection;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.Notifier;
import com.cm55.util.kana.KanaConverter;

/**
 * 商品
 */
@Table(name="gs_goods", store=GoodsRecord.Store.class, prefix="gds", comment="商品")
public class GoodsRecord extends DbRecord {

  /**
   * This is a nullable reference to StapleKindRecord; StapleKindRecord.delete refuses to delete a
   * kind while any goods row points at it.
   */
  @Column(comment="定番区分", nullable=true, ref=StapleKindRecord.class)
  public Long gds_staple_kind_id;

  @Column(comment="商品コード")
  public int gds_code;

  @Column(size=100,comment="商品名")
  public String gds_name = "";

  @Column(size=100,nullable=true,comment="読み")
  public String gds_yomi;

  @Column(size=20,nullable=true,comment="JANコード")
  public String gds_jan;

  @Column(comment="販売時に追加名を入力する")
  public boolean gds_has_extra_name;

  @Column(comment="販売時に売価を入力する")
  public boolean gds_var_sales_price;

  @Column(comment="販売時に仕入価を入力する")
  public boolean gds_var_purchase_price;

  @Column(comment="小数の数量で販売する")
  public boolean gds_frac_quantity;

  @Column(comment="レジで簡易登録した")
  public boolean gds_interim;

  @Column(size=100,nullable=true,comment="メーカー名")
  public String gds_maker_name;

  /** 表示名 */
  public String getDisplayName() {
    return gds_name;
  }

  public void setJanCode(String jan) {
    gds_jan = jan;
  }

  public String getMakerName() {
    return gds_maker_name;
  }

  public String getJan() {
    return gds_jan;
  }

  public static class Store extends RecordStore<GoodsRecord> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 選択のリスナ */
    private final Notifier selectionNotifier = new Notifier();

    /** 現在の商品選択。まだ選択が無ければnull */
    private RecordSelection<GoodsRecord> selection;

    /** 商品を選択する。リスナには戻る前に（同期的に）RecordSelectionを通知する */
    public void select(Object source, GoodsRecord... goods) {
      // LinkedHashSet keeps the order in which the goods were passed and drops repeated ids, so
      // selecting A, B, A yields the ids A, B.
      Set<Long> ids = new LinkedHashSet<>();
      for (GoodsRecord g: goods) ids.add(g.f_id);
      // The selection is replaced before dispatch, so a listener that calls getSelection sees the
      // new selection.
      selection = new RecordSelection<>(ids);
      selectionNotifier.dispatch(selection);
    }

    /** 現在の商品選択。無ければnull */
    public RecordSelection<GoodsRecord> getSelection() {
      return selection;
    }

    /** eventClass（RecordSelection）の通知でtargetのmethodNameのメソッドを呼ぶ */
    public void addListener(Class<?> eventClass, Object target, String methodName) {
      selectionNotifier.addListener(eventClass, target, methodName);
    }

    /** コードかJANコードが一致するか、名称か読みに含む商品をコード順に */
    public GoodsRecord[] search(String text) {
      String like = "%" + text + "%";
      // The pattern for gds_yomi uses the text after KanaConverter, so the same input can also
      // match readings stored in the converted form.
      String yomi = "%" + KanaConverter.convert(text) + "%";
      GoodsRecord[] found = loadWhere("cast(gds_code as varchar)=? or gds_jan=? or gds_name like ? or gds_yomi like ?",
        text, text, like, yomi);
      Arrays.sort(found, Comparator.comparingInt(g -> g.gds_code));
      return found;
    }

    /** このストアが最後に発行したコード */
    private int lastCode;

    /** 未使用の商品コード。書き込まれた最大のコードと、まだ書き込まれていない発行済みのコードの次 */
    public int nextCode() {
      try (QueryResult qr = session.query("select max(gds_code) from gs_goods")) {
        qr.next();
        Object max = qr.getObject(0);
        // Example: with a table maximum of 120 and lastCode at 125 from earlier calls, the result
        // is 126 and lastCode becomes 126. An empty table gives a null maximum, treated as 0, so
        // the first call returns 1.
        return lastCode = Math.max(max == null ? 0 : ((Number)max).intValue(), lastCode) + 1;
      }
    }

    /** 商品コードの商品。無ければnull */
    public GoodsRecord findByCode(Integer code) {
      // If several rows share the code, only the first one returned is used.
      GoodsRecord[] found = loadWhere("gds_code=?", code);
      return found.length == 0 ? null : found[0];
    }

    /** JANコードの商品 */
    public GoodsRecord[] findByJan(String jan) {
      return loadWhere("gds_jan=?", jan);
    }

    /** その定番区分の商品があるか */
    public boolean usesStapleKind(Long stapleKindId) {
      return loadWhere("gds_staple_kind_id=?", stapleKindId).length > 0;
    }
  }
}
