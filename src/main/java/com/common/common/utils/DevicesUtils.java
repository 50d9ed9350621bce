/*
 * Static readers of device facts: network codes from TelephonyManager with configuration
 * fallbacks, an id that is kept in SharedPreferencesUtil when the platform gives none, and region
 * and language from the SIM or the locale.
 */
package com.common.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.common.ActivityStack;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts of the device the app runs on.
 */
public class DevicesUtils {

    /** The mobile country code of the network, or "" when there is none. */
    public static String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        // The operator text is MCC followed by MNC, so "310260" gives "310". Shorter or null text
        // means there is no network, so the configuration is tried next.
        if (operator != null && operator.length() >= 3) {
            return operator.substring(0, 3);
        }
        int mcc = context.getResources().getConfiguration().mcc;
        // The configuration mcc is 0 when unknown; then empty text is returned, never "0".
        return mcc == 0 ? "" : String.valueOf(mcc);
    }

    /** The device's id: its Android id, or an id made once and kept when there is none. */
    public static String getDeviceId() {
        Context context = ActivityStack.getContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only an empty Android id falls back. The stored id is created on the first such call and
        // reused afterwards, so it lasts as long as the app's stored preferences.
        if (TextUtils.isEmpty(id)) {
            id = SharedPreferencesUtil.getInstance().getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                SharedPreferencesUtil.getInstance().setString("device_id", id);
            }
        }
        return id;
    }

    /** The country of the SIM, else of the device's locale. */
    public static String getRegion(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        // SIM codes are lower case, so "us" becomes "US". The locale country is returned as the
        // locale holds it and may be empty.
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country.toUpperCase(Locale.ENGLISH);
    }

    public static String getLanguage(Context context) {
        // Reads the JVM default locale, which can differ from the resource configuration locale
        // that LocaleUtils reads.
        return Locale.getDefault().getLanguage();
    }
}
