/*
 * Field annotation kept at runtime, so reflection can read the column's SQL options: size,
 * nullability, uniqueness, referenced record classes and the storage type of value types.
 */
package com.cm55.gs.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 永続化するpublicフィールド。カラム名はフィールド名。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
  String comment() default "";

  /** VARCHARの長さ。0は長さ指定なし */
  int size() default 0;

  /** falseならNOT NULL */
  boolean nullable() default false;

  boolean unique() default false;

  /** このカラムが保持するIDのレコードクラス */
  Class<?>[] ref() default {};

  /** 値型（{@link DbValue}）の格納型。Integer.class、Double.class等 */
  Class<?> type() default void.class;
}
