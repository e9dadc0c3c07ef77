package com.cm55.gs.db.goods;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.QueryResult;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 商品
 */
@Table(name="gs_goods", store=GoodsRecord.Store.class, prefix="gds", comment="商品")
public class GoodsRecord extends DbRecord {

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

  /** 表示名 */
  public String getDisplayName() {
    return gds_name;
  }

  public void setJanCode(String jan) {
    gds_jan = jan;
  }

  public static class Store extends RecordStore<GoodsRecord> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 未使用の商品コード（最大のコード＋１） */
    public int nextCode() {
      try (QueryResult qr = session.query("select max(gds_code) from gs_goods")) {
        qr.next();
        Object max = qr.getObject(0);
        return max == null ? 1 : ((Number)max).intValue() + 1;
      }
    }

    /** 商品コードの商品。無ければnull */
    public GoodsRecord findByCode(Integer code) {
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
