/*
 * Static helpers: format fills one value into a pattern, while encode and sign turn text into its
 * transport form and its digest, each over UTF-8 bytes.
 */
package com.common.common.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Text helpers, and the encoding and signature the app's servers take requests in: the data as
 * URL-safe Base64 of its UTF-8 bytes, signed with the MD5 hex of the same bytes.
 */
public class TextHelper {

    /** Puts the value into the format; an empty format leaves the value as it is. */
    public static String format(String format, String value) {
        if (TextUtils.isEmpty(format)) {
            return value;
        }
        // format "id=%s" with "7" gives "id=7"; a pattern with a bad or extra specifier throws.
        return String.format(format, value);
    }

    public static String encode(String text) {
        // URL_SAFE uses - and _ in place of + and /, and NO_PADDING drops the trailing =, so "a"
        // gives "YQ".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String sign(String text) throws Exception {
        // MD5 yields 16 bytes, printed as 32 lower-case hex digits.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
