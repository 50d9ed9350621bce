package com.common.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Facts of the device the app runs on.
 */
public class DevicesUtils {

    /** The mobile country code of the network, or "" when there is none. */
    public static String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        if (operator != null && operator.length() >= 3) {
            return operator.substring(0, 3);
        }
        int mcc = context.getResources().getConfiguration().mcc;
        return mcc == 0 ? "" : String.valueOf(mcc);
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }
}
