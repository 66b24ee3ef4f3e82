/*
 * Round-trips a sample string through AesCipher. The encrypted form must differ from the input and
 * must decrypt back to it exactly.
 */
package com.brasario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {
    @Test
    public void encryptedTextDecryptsBack() throws Exception {
        String secret = "a made-up key";
        String enc = AesCipher.encrypt(secret);
        assertNotEquals(secret, enc);
        assertEquals(secret, AesCipher.decrypt(enc));
    }
}
