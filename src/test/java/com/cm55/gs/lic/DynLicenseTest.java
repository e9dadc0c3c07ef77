/*
 * Checks that DynLicense refuses licence lines it cannot verify, and that it tells lines with no
 * signature apart from lines whose signature fails the check. Each case builds LicenseLines,
 * constructs the licence with a fixed current date and reads the IllegalArgumentException message.
 */
package com.cm55.gs.lic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.cm55.gs.lic.request.LicenseLines;
import com.cm55.util.EDate;
import com.cm55.util.dsa.DsaSigner;

class DynLicenseTest {

  private static final List<String> FIELDS = List.of(
    "productId=GS-0001", "issuedDate=2026/01/05", "name=見本商店", "address=東京都", "expireDate=2027/01/04",
    "category=LIMITED", "updateNo=12", "base.0.maxTerms=3", "base.0.ipPattern=127.0.0.*");

  private static String refusal(List<String> lines) {
    return assertThrows(IllegalArgumentException.class,
      () -> new DynLicense(new LicenseLines(lines), new EDate(2026, 6, 1))).getMessage();
  }

  @Test
  void refusesUnsignedEmptyAndAlteredLines() {
    // Complete fields without a signature line and an empty list both get the same message.
    assertEquals("署名が正しくありません", refusal(FIELDS));
    assertEquals("署名が正しくありません", refusal(List.of()));
    List<String> altered = new ArrayList<>(FIELDS);
    altered.set(4, "expireDate=2099/12/31");
    // The message changes only once a signature line is present, so the check gets past the
    // missing-signature case.
    altered.add(SignatureVerifier.SIGNATURE + Base64.getEncoder().encodeToString(new byte[46]));
    // the product's public key is not part of this build: a signed licence cannot be verified
    assertEquals("署名検証エラーです", refusal(altered));
  }

  @Test
  void refusesALicenceSignedWithAKeyOfOnesOwnEvenWithThatKeyOnTheClassPath() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
    generator.initialize(1024);
    KeyPair pair = generator.generateKeyPair();
    // public.key is written next to the compiled test class, in this package's directory on the
    // class path. It is deleted in finally so later tests don't see it.
    Path key = Path.of(DynLicenseTest.class.getResource("DynLicenseTest.class").toURI()).resolveSibling("public.key");
    Files.write(key, pair.getPublic().getEncoded());
    try {
      List<String> signed = new ArrayList<>(FIELDS);
      // The signed bytes are the field lines joined by \n and encoded as UTF-8, with no trailing
      // newline.
      byte[] signature = DsaSigner.sign(String.join("\n", FIELDS).getBytes(StandardCharsets.UTF_8), pair.getPrivate());
      signed.add(SignatureVerifier.SIGNATURE + Base64.getEncoder().encodeToString(signature));
      assertEquals("署名検証エラーです", refusal(signed));
    } finally {
      Files.delete(key);
    }
  }
}
