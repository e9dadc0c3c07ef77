/*
 * Holds one field of a relation, with the field name and the relation name both trimmed on
 * setting.
 */
package com.cm55.gs.orm.index;

import com.cm55.util.KeepMembers;

/**
 * リレーションのフィールドのメタデータ。
 */
@KeepMembers
public class RelationField {

  public String fieldName;

  public String relationName;

  public void setFieldName(String s) {
    fieldName = s.trim();
  }

  public void setRelationName(String s) {
    relationName = s.trim();
  }
}
