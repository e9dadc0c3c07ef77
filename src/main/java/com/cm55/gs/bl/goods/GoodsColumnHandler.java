/*
 * Supplies the goods list view with its rows, column choices and saved column state. The
 * constructor loads every goods record once into a mutable list that getRows hands out directly,
 * and sort reorders that same list in place. Column arrays and the selected ID live in a Settings
 * object fetched from Prefs on every call. Each setter changes one field, stores the object and
 * commits the session straight away, so nothing is cached in this class between calls.
 */
package com.cm55.gs.bl.goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.cm55.gs.db.Prefs;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.StapleKindRecord;
import com.cm55.gs.gui.varcol.ColumnFormatter;
import com.cm55.gs.gui.varcol.VarColArray;
import com.cm55.gs.gui.varcol.VarColHandler;
import com.cm55.gs.gui.varcol.VarColumn;
import com.cm55.gs.orm.DbSession;
import com.cm55.util.Criteria;

/**
 * 商品一覧の表示列。列設定は設定テーブル（{@link Settings}）に保存し、保存の度にコミットする。
 * 一覧の行は作成時に読み込んだ全商品で、{@link #sort}がその順を変える。
 */
public class GoodsColumnHandler implements VarColHandler {

  /** 保存される列設定 */
  public static class Settings implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<VarColArray> arrays = new ArrayList<VarColArray>();
    public Long selectedId;
  }

  /** 商品の列 */
  public static class GoodsColumn extends VarColumn<GoodsRecord, Object> {
    private static final long serialVersionUID = 1L;

    public enum Kind {
      CODE("コード"), NAME("商品名"), YOMI("読み"), JAN("JANコード"), STAPLE("定番区分"), FRAC("小数数量");
      final String label;
      Kind(String label) {
        this.label = label;
      }
    }

    private final Kind kind;

    public GoodsColumn(Kind kind) {
      // The column identifier comes from the constant name, while the visible header comes from
      // label.
      super(kind.name());
      this.kind = kind;
    }

    @Override
    public String getLabel(ColumnFormatter formatter) {
      return kind.label;
    }

    @Override
    public Object getValue(GoodsRecord row, ColumnFormatter formatter) {
      switch (kind) {
      case CODE: return row.gds_code;
      case NAME: return row.gds_name;
      case YOMI: return row.gds_yomi;
      case JAN: return row.gds_jan;
      case STAPLE:
        // Each call looks up the staple kind by ID through the formatter's session and shows its
        // name, or null when no record matches.
        StapleKindRecord staple = formatter.getSession().<StapleKindRecord.StapleKindStore>getStore(StapleKindRecord.class).get(row.gds_staple_kind_id);
        return staple == null ? null : staple.stk_name;
      // FRAC is handled by this default branch.
      default: return row.gds_frac_quantity;
      }
    }
  }

  private final DbSession session;
  private final List<GoodsRecord> rows;

  public GoodsColumnHandler(DbSession session) {
    this.session = session;
    // findAll(null) returns every record as an array, and copying it gives a resizable list that
    // sort can reorder in place.
    rows = new ArrayList<GoodsRecord>(Arrays.asList(session.<GoodsRecord.Store>getStore(GoodsRecord.class).findAll(null)));
  }

  /** 一覧の行 */
  public List<GoodsRecord> getRows() {
    return rows;
  }

  private Settings settings() {
    // Nothing is cached here, so every getter and setter reads the settings afresh from Prefs.
    return Prefs.get(session, Settings.class, true);
  }

  private void save(Settings settings) {
    Prefs.put(session, settings);
    // The session is committed right after each put.
    session.commit(null);
  }

  @Override
  public List<VarColArray> getArrays() {
    return settings().arrays;
  }

  @Override
  public void setArrays(List<VarColArray> arrays) {
    Settings settings = settings();
    // A copy is stored, so later changes to the caller's list do not reach the saved settings.
    settings.arrays = new ArrayList<VarColArray>(arrays);
    save(settings);
  }

  @Override
  public Long getSelectedId() {
    return settings().selectedId;
  }

  @Override
  public void setSelectedId(long id) {
    Settings settings = settings();
    settings.selectedId = id;
    save(settings);
  }

  @Override
  public VarColumn<?, ?>[] getDefaultColumns() {
    // Default columns are code, name and JAN, and new column objects are built on every call.
    return new VarColumn<?, ?>[] {
      new GoodsColumn(GoodsColumn.Kind.CODE), new GoodsColumn(GoodsColumn.Kind.NAME), new GoodsColumn(GoodsColumn.Kind.JAN)
    };
  }

  @Override
  public VarColumn<?, ?>[] getColumnChoices(ColumnFormatter formatter) {
    GoodsColumn.Kind[] kinds = GoodsColumn.Kind.values();
    VarColumn<?, ?>[] choices = new VarColumn<?, ?>[kinds.length];
    // One choice per Kind in declaration order; the formatter argument is not used.
    for (int i = 0; i < kinds.length; i++) choices[i] = new GoodsColumn(kinds[i]);
    return choices;
  }

  /** 列の順に、前の列が等しい行を次の列で並べる */
  @SuppressWarnings("unchecked")
  @Override
  public boolean sort(Criteria criteria, VarColumn<?, ?>[] columns) {
    ColumnFormatter formatter = new ColumnFormatter(session);
    // Columns are tried left to right, so with columns [NAME, CODE] two rows with equal names are
    // ordered by code. The cast requires every column to compare GoodsRecord rows, and with no
    // columns every pair compares equal, so the stable sort leaves the order unchanged.
    rows.sort((a, b) -> {
      for (VarColumn<?, ?> column: columns) {
        int r = ((VarColumn<GoodsRecord, ?>)column).compare(a, b, formatter);
        if (r != 0) return r;
      }
      return 0;
    });
    // criteria may be null; when given, done is called after the sort, and the method returns true
    // in every case.
    if (criteria != null) criteria.done();
    return true;
  }
}
