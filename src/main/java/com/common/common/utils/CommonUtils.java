package com.common.common.utils;

/**
 * Small conversions the shell's parts share.
 */
public class CommonUtils {

    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** The text of a value, or null for none. */
    public static String toStringValue(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
