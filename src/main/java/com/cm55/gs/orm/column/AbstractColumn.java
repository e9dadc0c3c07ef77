/*
 * Base for grid columns that show text taken from the records of a JoinedSet.Part: title and
 * alignment are fixed at construction, and each row's text comes from the record at that row.
 * FieldColumn reads a named public field by reflection and formats it, and its subclasses change
 * only alignment or formatting.
 */
package com.cm55.gs.orm.column;

import java.lang.reflect.Field;

import com.cm55.gs.db.value.GsMoney;

/**
 * {@link JoinedSet.Part}のレコードを表示するカラム。サブクラスが{@link #getText(int)}を定める。
 */
public abstract class AbstractColumn implements Column {

  private final String title;
  private final JoinedSet.Part<?> part;
  private final int alignment;

  /** alignmentは{@link Column#LEFT}、{@link Column#CENTER}、{@link Column#RIGHT} */
  public AbstractColumn(String title, JoinedSet.Part<?> part, int alignment) {
    this.title = title;
    this.part = part;
    this.alignment = alignment;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public int getAlignment() {
    return alignment;
  }

  /** 行のレコード。無ければnull */
  public Object getRecord(int row) {
    // Delegates to the part, so a row beyond what the part has loaded throws instead of returning
    // null.
    return part.recordAt(row);
  }

  /**
   * レコードの一つのフィールドを表示するカラム。レコードやその値が無ければ空
   */
  public abstract static class FieldColumn extends AbstractColumn {
    private final String fieldName;

    protected FieldColumn(String title, JoinedSet.Part<?> part, String fieldName, int alignment) {
      super(title, part, alignment);
      this.fieldName = fieldName;
    }

    /** 行のフィールドの値。無ければnull */
    protected Object getValue(int row) {
      Object rec = getRecord(row);
      if (rec == null) return null;
      try {
        // getField finds public fields only, inherited ones included, and looks them up on the
        // record's runtime class on every call; a missing or non-public field becomes an
        // IllegalStateException naming the class and the field.
        Field field = rec.getClass().getField(fieldName);
        return field.get(rec);
      } catch (ReflectiveOperationException ex) {
        throw new IllegalStateException(rec.getClass().getName() + "." + fieldName, ex);
      }
    }

    @Override
    public String getText(int row) {
      Object value = getValue(row);
      // A missing record and a null field value both show as an empty string, so format never
      // receives null.
      return value == null ? "" : format(value);
    }

    protected String format(Object value) {
      return value.toString();
    }
  }

  /** 日付。yyyy/mm/dd */
  public static class DateColumn extends FieldColumn {
    public DateColumn(String title, JoinedSet.Part<?> part, String fieldName) {
      // Formatting falls to the value's own toString.
      super(title, part, fieldName, LEFT);
    }
  }

  /** 時刻。hh:mm:ss */
  public static class TimeColumn extends FieldColumn {
    public TimeColumn(String title, JoinedSet.Part<?> part, String fieldName) {
      super(title, part, fieldName, LEFT);
    }
  }

  /** 文字列 */
  public static class TextColumn extends FieldColumn {
    public TextColumn(String title, JoinedSet.Part<?> part, String fieldName) {
      super(title, part, fieldName, LEFT);
    }
  }

  /** 金額。右寄せで桁区切り */
  public static class MoneyColumn extends FieldColumn {
    public MoneyColumn(String title, JoinedSet.Part<?> part, String fieldName) {
      super(title, part, fieldName, RIGHT);
    }

    @Override
    protected String format(Object value) {
      // The field must hold a GsMoney; any other type fails here with ClassCastException.
      return ((GsMoney)value).format();
    }
  }

  /** enumの値。その文字列表現 */
  public static class EnumColumn extends FieldColumn {
    public EnumColumn(String title, JoinedSet.Part<?> part, String fieldName, Class<? extends Enum<?>> enumClass) {
      super(title, part, fieldName, CENTER);
    }
  }
}
