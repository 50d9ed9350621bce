/*
 * Stores and reads app identifiers through SharedPreferencesUtil and reads settings from
 * AppConfig, caching some of them in static fields. StringDecoder.decode produces the preference
 * key strings once, when the class loads. Union and backup IDs go to preferences on every call;
 * failures are logged, and the getters then return an empty string. The AppsFlyer ID, Umeng key
 * and company name are cached after the first non-empty read, so an empty result is looked up
 * again on the next call.
 */
package com.common.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.AppConfig;
import codec.StringDecoder;

public class UnionIdUtils {
    private UnionIdUtils(){}
    private static UnionIdUtils instance;
    private static final String unionIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String backupIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String appsFlyerIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String storedUnionIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String extraKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String countryKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String companyNameKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static void saveUnionId(Context context, String unionId) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, unionIdKey, unionId);
        } catch (Exception e) {
            LogUtils.logTagged("COM-UnionIdUtils", e.getMessage());
        }
    }

    private static String companyName;
    private static String umengAppKey;
    public static String getUnionId(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, unionIdKey, "");
        } catch (Exception e) {
            LogUtils.logTagged("COM-UnionIdUtils", e.getMessage());
        }
        return "";
    }

    private static String appsFlyerId;
    public static String getAppsFlyerId(Context context) {

        // Reads the literal key APPSFLY_ID. Once a non-empty value is cached, later changes to
        // that preference are not seen.
        if (TextUtils.isEmpty(appsFlyerId)) {
            appsFlyerId = SharedPreferencesUtil.getInstance().getString(context, "APPSFLY_ID", "");
        }

        return appsFlyerId;
    }

    public static void saveBackupId(Context context, String backupId) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, backupIdKey, backupId);
        } catch (Exception e) {
            LogUtils.logTagged("COM-UnionIdUtils", e.getMessage());
        }
    }

    public static String getBackupId(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, backupIdKey, "");
        } catch (Exception e) {
            LogUtils.logTagged("COM-UnionIdUtils", e.getMessage());
        }
        return "";
    }

    /**
     * Lazily creates the single instance on first call, without locking.
     */
    public static UnionIdUtils getInstance() {
        if (instance == null) {
            instance = new UnionIdUtils();
        }
        return instance;
    }

    public String loadUmengAppKey() {
        if (TextUtils.isEmpty(umengAppKey)) {
            umengAppKey = AppConfig.getString("UMENG_APPKEY", "");
        }
        return umengAppKey;
    }

    /**
     * Does not use ctx; it delegates to the singleton's cached loadUmengAppKey.
     */
    public static String getUmengAppKey(Context ctx) {

        return getInstance().loadUmengAppKey();
    }


    public static String getCompanyName() {
        if (TextUtils.isEmpty(companyName)) {
            String value = AppConfig.getString("COMPANY_NAME", "");
            // Inserts the COMPANY_NAME config value into a decoded template via TextHelper.format.
            // The formatted result, not the raw value, is what gets cached.
            companyName = TextHelper.format(StringDecoder.decode(new byte[]{}, new byte[]{}), value);
        }
        return companyName;
    }


}
