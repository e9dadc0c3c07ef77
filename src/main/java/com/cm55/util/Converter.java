/*
 * Base class for converting one element at a time. Subclasses supply convert, and convertAll
 * applies it to each array element in order and returns a list presized to the array length.
 */
package com.cm55.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 配列の各要素を変換し、リストにする
 */
public abstract class Converter<F, T> {

  protected final Class<T> targetClass;

  public Converter(Class<T> targetClass) {
    this.targetClass = targetClass;
  }

  public abstract T convert(F from);

  public List<T> convertAll(F[] sources) {
    List<T> list = new ArrayList<T>(sources.length);
    for (F source: sources) list.add(convert(source));
    return list;
  }
}
