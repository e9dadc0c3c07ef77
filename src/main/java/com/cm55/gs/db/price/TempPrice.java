/*
 * Maps gs_temp_price, a log of the unit prices changed at the register, recording the goods, the
 * terminal, an optional staff member and a date and time.
 */
package com.cm55.gs.db.price;

import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.EDate;
import com.cm55.util.ETime;

/**
 * レジで変更した定価商品の単価の記録
 */
@Table(name="gs_temp_price",store=TempPrice.Store.class,prefix="tmp",comment="一時価格")
public class TempPrice extends DbRecord {

  @Column(ref=Terminal.class,comment="端末")
  public Long tmp_terminal_id;

  @Column(ref=GoodsRecord.class,comment="商品")
  public Long tmp_goods_id;

  @Column(comment="税込単価")
  public int tmp_price;

  @Column(nullable=true,ref=Staff.class,comment="担当者")
  public Long tmp_staff_id;

  @Column(comment="日付")
  public EDate tmp_date = new EDate();

  @Column(comment="時刻")
  public ETime tmp_time = new ETime();

  public static class Store extends RecordStore<TempPrice> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 記録する。販売のトランザクションによらず残るよう、別のセッションでコミットする */
    public void record(Long terminalId, Long goodsId, int price, Long staffId) {
      // try-with-resources closes the second session even when write or commit throws; the
      // caller's own session is neither used nor committed here.
      try (DbSession another = session.getDatabase().openSession()) {
        // The store is taken from the second session, so the new record belongs to that session
        // and is written through it.
        TempPrice rec = another.<Store>getStore(TempPrice.class).create();
        rec.tmp_terminal_id = terminalId;
        rec.tmp_goods_id = goodsId;
        rec.tmp_price = price;
        rec.tmp_staff_id = staffId;
        rec.write(null);
        another.commit(null);
      }
    }
  }
}
