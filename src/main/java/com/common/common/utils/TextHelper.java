package com.common.common.utils;

import android.text.TextUtils;

/**
 * Text helpers.
 */
public class TextHelper {

    /** Puts the value into the format; an empty format leaves the value as it is. */
    public static String format(String format, String value) {
        if (TextUtils.isEmpty(format)) {
            return value;
        }
        return String.format(format, value);
    }
}
