package com.drarator.aurora.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the viewer's limitations and usage files. The text is encrypted with AES-GCM under the
 * class's own key, the same for the viewer and the administration tool, and written as Base64:
 * a random 12-byte nonce followed by the cipher text and its 16-byte tag. A changed, cut or
 * foreign text fails the tag check, so decrypt throws instead of returning garbage.
 */
public class StringEncoderDecoder {
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int NONCE_LENGTH = 12;
  private static final int TAG_LENGTH_BITS = 128;
  private static final String KEY_PASSPHRASE = "drarator.viewer.limits/usage-file-key.v1";
  private static final SecureRandom RANDOM = new SecureRandom();

  public static String encrypt(String plainText) throws GeneralSecurityException {
    byte[] nonce = new byte[NONCE_LENGTH];
    RANDOM.nextBytes(nonce);
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, nonce));
    byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
    byte[] out = ByteBuffer.allocate(nonce.length + cipherText.length).put(nonce).put(cipherText).array();
    return Base64.getEncoder().encodeToString(out);
  }

  /**
   * Surrounding whitespace, such as a newline added by an editor, is ignored.
   */
  public static String decrypt(String encryptedText) throws GeneralSecurityException {
    byte[] in;
    try {
      in = Base64.getDecoder().decode(encryptedText.strip());
    } catch (IllegalArgumentException exc) {
      throw new GeneralSecurityException("The text is not encrypted text", exc);
    }
    if (in.length < NONCE_LENGTH + TAG_LENGTH_BITS / 8) {
      throw new GeneralSecurityException("The encrypted text is too short");
    }
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, in, 0, NONCE_LENGTH));
    byte[] plain = cipher.doFinal(in, NONCE_LENGTH, in.length - NONCE_LENGTH);
    return new String(plain, StandardCharsets.UTF_8);
  }

  private static SecretKeySpec getKey() throws GeneralSecurityException {
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_PASSPHRASE.getBytes(StandardCharsets.UTF_8));
    return new SecretKeySpec(hash, 0, 16, "AES");
  }
}
