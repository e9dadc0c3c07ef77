package com.cm55.util.dsa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.jupiter.api.Test;

/**
 * Signs a UTF-8 message with a fresh DSA key pair and checks that verify accepts it and rejects a
 * message that differs by one digit.
 */
class DsaSignerTest {

  @Test
  void signsAndVerifies() throws Exception {
    KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
    // 1024 is the key size in bits.
    gen.initialize(1024);
    KeyPair pair = gen.generateKeyPair();
    byte[] message = "売上 1,000円".getBytes(StandardCharsets.UTF_8);
    byte[] sig = DsaSigner.sign(message, pair.getPrivate());
    assertTrue(DsaSigner.verify(message, sig, pair.getPublic()));
    assertFalse(DsaSigner.verify("売上 1,001円".getBytes(StandardCharsets.UTF_8), sig, pair.getPublic()));
  }
}
