/*
 * Contract for value types that store themselves as one plain column value.
 */
package com.cm55.gs.orm;

/**
 * カラムに格納できる値型。{@link Column#type()}で格納型を指定する。
 * 格納型の値を返し、読み込み時には格納型（またはそのプリミティブ型）を引数とするpublicコンストラクタで作成される。
 */
public interface DbValue {
  Object toDbValue();
}
