package com.cm55.util.kana;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Checks that hiragana, including small and voiced kana, become katakana, other characters stay
 * unchanged, and an empty string stays empty.
 */
class KanaConverterTest {

  @Test
  void hiraganaBecomesKatakana() {
    assertEquals("ァアカガンヤマダ太郎 ABC１ー", KanaConverter.convert("ぁあかがんやまだ太郎 ABC１ー"));
    assertEquals("", KanaConverter.convert(""));
  }
}
