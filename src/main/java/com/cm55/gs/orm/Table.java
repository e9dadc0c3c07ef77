/*
 * Marks a DbRecord class as a database table; TableMapping reads its name, store class and cached
 * flag at runtime through reflection, which is why retention must stay RUNTIME.
 */
package com.cm55.gs.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * レコードクラスとテーブルの対応。com.cm55.gs以下のこの注釈を持つクラスは、
 * 最初のセッションを開いた時にテーブルが作成される。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
  /** テーブル名 */
  String name();

  /** ストアクラス。{@link DbSession#getStore(Class)}がセッションに一つ作成する */
  @SuppressWarnings("rawtypes")
  Class<? extends RecordStore> store();

  /** 全カラム名の接頭辞（prefix+"_"） */
  String prefix();

  String comment() default "";

  /** 読み込んだレコードをメモリに保持する */
  boolean cached() default false;
}
