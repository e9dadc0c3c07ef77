/*
 * Holds the metadata for one field of an index, including the field's position and a statistics
 * value; the name setters trim their input.
 */
package com.cm55.gs.orm.index;

import com.cm55.util.KeepMembers;

/**
 * インデックスセグメントのメタデータ。
 */
@KeepMembers
public class IndexSegment {

  public String indexName;

  public String fieldName;

  public int fieldPosition;

  public Double statistics;

  public void setIndexName(String s) {
    indexName = s.trim();
  }
  public void setFieldName(String s) {
    fieldName = s.trim();
  }

  @Override
  public String toString() {
    return "IndexSegment "
      + indexName + ", "
      + fieldName + ", "
      + fieldPosition + ", "
      + statistics;
  }
}
