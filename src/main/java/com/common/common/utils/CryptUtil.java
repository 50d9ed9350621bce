/*
 * Static AES helpers that build a fresh Cipher for each call through cipher(), which sizes both
 * key and IV with sixteen(). encrypt always uses ZERO_IV, so its output decrypts only when decrypt
 * gets that same IV text and the same key. Both methods log failures and return null instead of
 * throwing.
 */
package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) over Base64 text, as the app's servers and stores use it. The key and
 * the IV are the UTF-8 bytes of the given texts, zero-padded or cut to 16 bytes.
 */
public class CryptUtil {

    /**
     * Sixteen characters, so as UTF-8 it fills the IV length exactly and sixteen() neither pads
     * nor cuts it.
     */
    private static final String ZERO_IV = "0000000000000000";

    public static String encrypt(String data, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, ZERO_IV).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.logError("COM-CryptUtil", "encrypt: " + e.getMessage());
            return null;
        }
    }

    /** The plain text, or null when the data is not text this key encrypted. */
    public static String decrypt(String data, String key, String iv) {
        try {
            // Bad Base64, a wrong key or IV, and a padding mismatch all throw and end as null, so
            // null cannot tell these cases apart.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.logError("COM-CryptUtil", "decrypt: " + e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Sixteen-byte keys select AES-128; a longer key text is cut, not rejected.
        cipher.init(mode, new SecretKeySpec(sixteen(key), "AES"), new IvParameterSpec(sixteen(iv)));
        return cipher;
    }

    private static byte[] sixteen(String text) {
        // copyOf pads with zero bytes or truncates: "abc" becomes 3 bytes and 13 zeros, and a
        // 20-byte text keeps its first 16. A multi-byte character may be split at the cut.
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
    }
}
