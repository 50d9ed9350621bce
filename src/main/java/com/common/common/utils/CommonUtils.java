/*
 * Stateless static conversions that turn loosely typed values into numbers or text, falling back
 * to the caller's default instead of throwing.
 */
package com.common.common.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Small conversions the shell's parts share.
 */
public class CommonUtils {

    /** The text of a value, or null for none. */
    public static String toStringValue(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public static int toInt(Object value, int defaultValue) {
        try {
            // A Number is truncated by intValue(), so 3.9 gives 3. Anything else is parsed from
            // its trimmed text: " 42 " gives 42, while "3.9" or null (text "null") fails and gives
            // the default.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long toLong(Object value, long defaultValue) {
        try {
            // Same rule with long: 7.8 gives 7, "12345678901" parses, and unparsable text or null
            // gives the default.
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double toDouble(Object value, double defaultValue) {
        try {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int doubleToInt(double value) {
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2; the long result is then
        // cast to int.
        return (int) Math.round(value);
    }

    /** A rate given in percent, as a fraction: 30 gives 0.3. */
    public static double convertRate(double percent) {
        return percent / 100;
    }

    /** A number as plain text without trailing zeros: 3.0 gives "3", 2.50 gives "2.5". */
    public static String numberToString(Number value) {
        // BigDecimal.valueOf goes through Double.toString, so a Float 0.1f prints
        // "0.10000000149011612". Large values stay plain: 1e20 gives "100000000000000000000". NaN
        // or infinity throws NumberFormatException.
        return BigDecimal.valueOf(value.doubleValue()).stripTrailingZeros().toPlainString();
    }

    public static String valueOrDefault(String value, String defaultValue) {
        // Null and "" both give the default; text made of spaces is kept.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
