/*
 * An immutable yen amount held as an int. Each arithmetic method returns a new GsMoney, toDbValue
 * hands the int to the mapping layer, and equality and hashing use the value alone.
 */
package com.cm55.gs.db.value;

import java.io.Serializable;

import com.cm55.gs.orm.DbValue;
import com.cm55.util.ValueObject;

/**
 * 金額（円）。INTで格納する。
 */
@ValueObject
public class GsMoney implements DbValue, Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * A shared zero instance, usable as a starting balance because its value is final.
   */
  public static final GsMoney ZERO = new GsMoney(0);

  private final int value;

  public GsMoney(int value) {
    this.value = value;
  }

  public boolean isNonZero() {
    return value != 0;
  }

  public boolean isZero() {
    return value == 0;
  }

  public boolean isNegative() {
    return value < 0;
  }

  public boolean isPositive() {
    return value > 0;
  }

  public boolean isNotPositive() {
    return value <= 0;
  }

  public boolean isZeroOrPositive() {
    return value >= 0;
  }

  public boolean isEqual(GsMoney that) {
    // Throws NullPointerException when that is null, whereas equals returns false for null.
    return value == that.value;
  }

  public int compareTo(GsMoney that) {
    return Integer.compare(value, that.value);
  }

  public GsMoney negate() {
    // For Integer.MIN_VALUE, negation yields the same value, as Java int arithmetic wraps; abs
    // behaves the same way.
    return new GsMoney(-value);
  }

  public GsMoney abs() {
    return new GsMoney(Math.abs(value));
  }

  /** 数値（円） */
  public int toValue() {
    return value;
  }

  public GsMoney add(GsMoney that) {
    // A sum beyond the int range wraps around, as Java int addition does; no exception is raised.
    return new GsMoney(value + that.value);
  }

  public GsMoney subtract(GsMoney that) {
    return new GsMoney(value - that.value);
  }

  @Override
  public Object toDbValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GsMoney && ((GsMoney)o).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  /** 桁区切りの表示。例えば"1,440" */
  public String format() {
    return String.format("%,d", value);
  }

  /** 数字のみ。例えば"440" */
  @Override
  public String toString() {
    return Integer.toString(value);
  }
}
