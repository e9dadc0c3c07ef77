/*
 * Checks a DSA signature, carried on the last line of a license text, against the lines above it.
 */
package com.cm55.gs.lic;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;

import com.cm55.util.dsa.DsaSigner;

/**
 * ライセンス行の署名を検証する。
 * 最後の「signature=」行が署名（Base64）で、それより前の行を改行で連結したUTF-8のバイト列が署名対象。
 * 公開鍵はコードの中の製品のデータ{@link #PUBLIC_KEY}。このビルドはそれを含まないため、検証は常に失敗する。
 */
public class SignatureVerifier {

  static final String SIGNATURE = "signature=";

  /** 製品の公開鍵（X.509形式のDSA公開鍵のBase64）。このビルドには無い */
  static final String PUBLIC_KEY = null;

  public static boolean verify(List<String> lines) throws Exception {
    if (lines.isEmpty()) return false;
    String last = lines.get(lines.size() - 1);
    // An empty list, or a last line without the prefix, is rejected before any key is loaded.
    if (!last.startsWith(SIGNATURE)) return false;
    byte[] signature = Base64.getDecoder().decode(last.substring(SIGNATURE.length()).trim());
    // Example: for the lines "a=1", "b=2" and "signature=...", the signed bytes are "a=1\nb=2",
    // with no trailing newline. A malformed Base64 signature throws IllegalArgumentException on
    // the line above.
    byte[] message = String.join("\n", lines.subList(0, lines.size() - 1)).getBytes(StandardCharsets.UTF_8);
    return DsaSigner.verify(message, signature, loadPublicKey());
  }

  private static PublicKey loadPublicKey() throws Exception {
    if (PUBLIC_KEY == null) throw new IOException("公開鍵がありません");
    return KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
  }
}
