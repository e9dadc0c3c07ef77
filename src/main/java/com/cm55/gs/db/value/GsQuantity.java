/*
 * Immutable quantity held as a double, possibly fractional. Arithmetic returns new instances, the
 * sign tests and comparisons read the double directly, and toDbValue hands the raw double to the
 * database layer. equals and hashCode treat 0.0 and -0.0 as the same value.
 */
package com.cm55.gs.db.value;

import java.io.Serializable;
import java.math.BigDecimal;

import com.cm55.gs.orm.DbValue;
import com.cm55.util.ValueObject;

/**
 * 数量。小数もありうる。DOUBLEで格納する。
 */
@ValueObject
public class GsQuantity implements DbValue, Serializable {
  private static final long serialVersionUID = 1L;

  public static final GsQuantity ZERO = new GsQuantity(0);
  public static final GsQuantity ONE = new GsQuantity(1);
  public static final GsQuantity MINUS_ONE = new GsQuantity(-1);

  private final double value;

  public GsQuantity(double value) {
    this.value = value;
  }

  public GsQuantity add(GsQuantity that) {
    return new GsQuantity(value + that.value);
  }

  public GsQuantity subtract(GsQuantity that) {
    return new GsQuantity(value - that.value);
  }

  public boolean isPositive() {
    return value > 0;
  }

  public boolean isNegative() {
    return value < 0;
  }

  public boolean isNonZero() {
    return value != 0;
  }

  public boolean isNotPositive() {
    return value <= 0;
  }

  public GsQuantity negate() {
    return new GsQuantity(-value);
  }

  public int compareTo(GsQuantity that) {
    return Double.compare(value, that.value);
  }

  /** 数値 */
  public double toValue() {
    return value;
  }

  /** 小さい方 */
  public GsQuantity min(GsQuantity that) {
    // On a tie this instance is returned, not that.
    return value <= that.value ? this : that;
  }

  @Override
  public Object toDbValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GsQuantity && ((GsQuantity)o).value == value;
  }

  @Override
  public int hashCode() {
    // Adding 0.0 turns -0.0 into 0.0, so the two zeros, which equals finds equal through ==, get
    // the same hash.
    return Double.hashCode(value + 0.0);
  }

  /** fracなら{@link #toString()}、そうでなければ整数に丸める。例えば1.5は"2" */
  public String toString(boolean frac) {
    // Math.round rounds halves up, so 1.5 gives "2" and -1.5 gives "-1".
    return frac ? toString() : Long.toString(Math.round(value));
  }

  /** 余計な小数点以下の0を付けない。例えば"3"、"1.5" */
  @Override
  public String toString() {
    // stripTrailingZeros turns 30.0 into 3E+1, and toPlainString writes it back as "30".
    return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
  }
}
