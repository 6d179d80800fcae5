/*
 * Checks that StringEncoderDecoder turns text into Base64 that decrypts back exactly, and that
 * damaged or unrelated input makes decrypt throw a GeneralSecurityException.
 */
package com.drarator.aurora.util;

import static org.junit.jupiter.api.Assertions.*;

import java.security.GeneralSecurityException;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class StringEncoderDecoderTest {

  @Test
  void roundTripIsExactAndTextSafe() throws Exception {
    String plain = "expiration_date:2021-05-17\nmax_uses:200\r\nnote:é ✓\n";
    String encrypted = StringEncoderDecoder.encrypt(plain);
    // Output uses only the Base64 alphabet, so it can sit in a text file.
    assertTrue(encrypted.matches("[A-Za-z0-9+/=]+"), encrypted);
    assertEquals(plain, StringEncoderDecoder.decrypt(encrypted));
    // A trailing newline from an editor does not matter.
    assertEquals(plain, StringEncoderDecoder.decrypt(encrypted + "\n"));
  }

  @Test
  void damagedOrForeignTextIsRefused() throws Exception {
    String encrypted = StringEncoderDecoder.encrypt("num_runs:0\nnum_uses:0");
    byte[] bytes = Base64.getDecoder().decode(encrypted);
    // One bit flipped in the middle of the ciphertext must be refused rather than decrypted to
    // altered text.
    bytes[bytes.length / 2] ^= 1;
    String flipped = Base64.getEncoder().encodeToString(bytes);
    // Cases: the flipped copy, the text cut short by 8 characters, plain text, Base64 that did not
    // come from encrypt, and empty input.
    for (String damaged : new String[] {flipped, encrypted.substring(0, encrypted.length() - 8),
        "num_runs:0\nnum_uses:0", Base64.getEncoder().encodeToString(new byte[40]), ""}) {
      assertThrows(GeneralSecurityException.class, () -> StringEncoderDecoder.decrypt(damaged), damaged);
    }
  }
}
