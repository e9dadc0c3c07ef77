/*
 * Checks that the index metadata beans trim the names they are given and size their segment array
 * from the segment count.
 */
package com.cm55.gs.orm.index;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IndexBeansTest {

  @Test
  void namesTrimmedAndSegmentsAllocated() {
    Index index = new Index();
    index.setIndexName("RDB$PRIMARY1   ");
    index.setRelationName(" GS_GOODS ");
    index.setSegmentCount(3);
    assertEquals("RDB$PRIMARY1, GS_GOODS, null, 3", index.toString());
    assertEquals(3, index.indexSegments.length);
    // setSegmentCount allocates a new array of the given length, so setting 3 and then 1 leaves
    // one slot.
    index.setSegmentCount(1);
    assertEquals(1, index.indexSegments.length);

    IndexSegment seg = new IndexSegment();
    seg.setIndexName(" IDX ");
    seg.setFieldName("F_ID  ");
    assertEquals("IndexSegment IDX, F_ID, 0, null", seg.toString());

    Relation rel = new Relation();
    rel.setRelationName("GS_GOODS  ");
    RelationField field = new RelationField();
    field.setFieldName(" GDS_CODE");
    field.setRelationName("GS_GOODS ");
    assertEquals("GS_GOODS", rel.relationName);
    assertEquals("GDS_CODE", field.fieldName);
    assertEquals("GS_GOODS", field.relationName);
    // A null name is not accepted, and the setter throws NullPointerException.
    assertThrows(NullPointerException.class, () -> field.setFieldName(null));
  }
}
