/*
 * Holds the metadata for one index, which the setters fill in; the name setters trim their input.
 * Setting the segment count allocates an array of that size, which indexSegments then exposes.
 */
package com.cm55.gs.orm.index;

import com.cm55.util.KeepMembers;

/**
 * インデックスのメタデータ。
 */
@KeepMembers
public class Index {

  public String indexName;

  public String relationName;

  public Integer uniqueFlag;

  public Integer segmentCount;

  /** see {@link #setSegmentCount(Integer)} */
  public IndexSegment[] indexSegments;

  public void setIndexName(String s) {
    // A null argument throws NullPointerException at trim.
    indexName = s.trim();
  }

  public void setRelationName(String s) {
    relationName = s.trim();
  }

  public void setSegmentCount(Integer n) {
    segmentCount = n;
    // Replaces any earlier array with n empty slots; a null n throws NullPointerException on
    // unboxing.
    indexSegments = new IndexSegment[n];
  }

  @Override
  public String toString() {
    return this.indexName + ", "
      + this.relationName + ", "
      + this.uniqueFlag + ", "
      + this.segmentCount;
  }
}
