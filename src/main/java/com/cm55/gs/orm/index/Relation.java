/*
 * Holds a relation name, trimmed on setting, together with the set of its fields.
 */
package com.cm55.gs.orm.index;

import com.cm55.util.KeepMembers;

import java.util.Set;

/**
 * リレーションのメタデータ。
 */
@KeepMembers
public class Relation {

  public String relationName;

  public Set<RelationField> relationFieldSet;

  public void setRelationName(String s) {
    relationName = s.trim();
  }
}
