/*
 * Checks CryptManager with a 32-character key and a 16-character vector: encrypt returns uppercase
 * hex ASCII that decrypt turns back into the original bytes. A key of the wrong length makes
 * encrypt return null rather than throw.
 */
package com.valvitix.fad3.extras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptManagerTest {

    private static final String KEY = "0123456789abcdef0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void encryptGivesHexThatDecryptsBack() {
        byte[] plain = "contrato firmado".getBytes(StandardCharsets.UTF_8);
        byte[] hex = CryptManager.encrypt(plain, KEY, IV);
        // The pattern allows only uppercase hex digits, so lowercase output would fail here.
        assertTrue(new String(hex, StandardCharsets.US_ASCII).matches("[0-9A-F]+"));
        assertArrayEquals(plain, CryptManager.decrypt(hex, KEY, IV));
    }

    @Test
    public void aKeyOfAWrongLengthEncryptsNothing() {
        // "short" is 5 characters against the 32 of KEY.
        assertNull(CryptManager.encrypt(new byte[]{1, 2, 3}, "short", IV));
    }
}
