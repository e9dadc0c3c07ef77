/*
 * Checks how LicenseLines turns key=value lines into LicenseFields, covering typed getters,
 * optional versus required keys and dotted keys grouped into sections.
 */
package com.cm55.gs.lic.request;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.cm55.util.EDate;

class LicenseFieldsTest {

  @Test
  void fieldsSectionsAndRequiredKeys() {
    LicenseFields fields = new LicenseLines(List.of("name=見本=商店", "issuedDate=2026/01/05", "updateNo=12",
      "base.0.maxTerms=3", "base.2.ipPattern=127.0.0.*", "no separator")).getFields();
    // Only the first '=' splits a line, so the value keeps its own '='.
    assertEquals("見本=商店", fields.getString("name", true));
    assertEquals(new EDate(2026, 1, 5), fields.getDate("issuedDate", true));
    assertEquals(12, fields.getInteger("updateNo", true));
    // With required false a missing key gives null; with required true it throws
    // IllegalArgumentException.
    assertNull(fields.getString("remarks", false));
    assertNull(fields.getDate("expireDate", false));
    assertThrows(IllegalArgumentException.class, () -> fields.getString("remarks", true));
    assertThrows(IllegalArgumentException.class, () -> fields.getInteger("userTitle", true));

    LicenseFields base = fields.getSection("base", true);
    List<String> keys = new ArrayList<>();
    base.keys().forEach(keys::add);
    // Section keys come from the second part of dotted keys, in order; index 1 is absent and is
    // not filled in.
    assertEquals(List.of("0", "2"), keys);
    assertEquals(3, base.getSection("0", true).getInteger("maxTerms", true));
    assertEquals("127.0.0.*", base.getSection("2", true).getString("ipPattern", true));
    assertNull(fields.getSection("extra", false));
    assertThrows(IllegalArgumentException.class, () -> base.getSection("1", true));
  }
}
