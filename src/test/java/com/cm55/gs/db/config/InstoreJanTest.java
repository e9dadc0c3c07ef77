/*
 * Checks in-store JAN decoding: prefix 20 yields goods codes, prefix 21 a code and a price, each
 * only while enabled and with a correct check digit.
 */
package com.cm55.gs.db.config;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InstoreJanTest {

  @Test
  void codesByPrefixWithCheckDigit() {
    InstoreJan jan = new InstoreJan();
    jan.getPrefix1().setText("20");
    jan.getPrefix2().setText("21");
    assertNull(jan.getGoodsFormat().decode("2000000012346"));
    jan.setEnabled(true);
    assertEquals(1234, jan.getGoodsFormat().decode("2000000012346"));
    // The same digits with a last digit of 7 instead of the computed check digit 6 decode to null.
    assertNull(jan.getGoodsFormat().decode("2000000012347"));
    assertNull(jan.getPriceFormat().decode("2000000012346"));
    assertEquals(123, jan.getPriceFormat().decode("2100123009800"));
    assertEquals(980, jan.getPriceFormat().decodePrice("2100123009800"));
    assertNull(jan.getReceiptFormat().decode("2000000012346"));
  }
}
