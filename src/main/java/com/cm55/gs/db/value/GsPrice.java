/*
 * A yen unit price held as an int, with value-based equality, a database form that is the raw int,
 * and multiplication by a quantity that rounds to whole yen.
 */
package com.cm55.gs.db.value;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import com.cm55.gs.orm.DbValue;
import com.cm55.util.ValueObject;

/**
 * 単価（円）。INTで格納する。
 */
@ValueObject
public class GsPrice implements DbValue, Serializable {
  private static final long serialVersionUID = 1L;

  private final int value;

  public GsPrice(Integer value) {
    // Unboxing a null Integer here throws NullPointerException.
    this.value = value;
  }

  public boolean isNegative() {
    return value < 0;
  }

  public boolean isEqual(GsPrice that) {
    return value == that.value;
  }

  public GsPrice subtract(GsPrice that) {
    return new GsPrice(value - that.value);
  }

  /** 単価×数量の金額。円未満は四捨五入 */
  public GsMoney multiply(GsQuantity quantity) {
    // The product is computed in BigDecimal before rounding. Examples: 98 × 1.5 = 147.0 gives 147,
    // and 99 × 1.5 = 148.5 rounds half up to 149. A result outside the int range makes
    // intValueExact throw ArithmeticException.
    return new GsMoney(BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(quantity.toValue()))
      .setScale(0, RoundingMode.HALF_UP).intValueExact());
  }

  /** 数値（円） */
  public int toValue() {
    return value;
  }

  @Override
  public Object toDbValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GsPrice && ((GsPrice)o).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return Integer.toString(value);
  }
}
