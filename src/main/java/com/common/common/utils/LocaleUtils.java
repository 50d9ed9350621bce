/*
 * Singleton that reads the first locale of the context's resource configuration, as a language or
 * as the full tag.
 */
package com.common.common.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The locale the app shows its texts in.
 */
public class LocaleUtils {

    private static final LocaleUtils INSTANCE = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return INSTANCE;
    }

    public String getLanguage(Context context) {
        // getLocales() needs API level 24. Index 0 is the preferred locale; its language is, for
        // example, "en".
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public String getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // Locale.toString joins language and country with an underscore, as in "en_US", or gives
        // just "en" when no country is set.
        return locale.toString();
    }
}
