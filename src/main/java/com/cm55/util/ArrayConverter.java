/*
 * Maps an array element by element through convert into a new array of the given target class.
 */
package com.cm55.util;

import java.lang.reflect.Array;

/**
 * 配列の各要素を変換する
 */
public abstract class ArrayConverter<S, T> {

  private final Class<T> targetClass;

  public ArrayConverter(Class<T> targetClass) {
    this.targetClass = targetClass;
  }

  protected abstract T convert(S source);

  @SuppressWarnings("unchecked")
  public T[] convertAll(S[] sources) {
    // Array.newInstance gives the array the target class as its runtime type, which a generic new
    // cannot do. An empty source gives an empty array.
    T[] result = (T[])Array.newInstance(targetClass, sources.length);
    for (int i = 0; i < sources.length; i++) result[i] = convert(sources[i]);
    return result;
  }
}
