/*
 * Chooses which market package to open and recognizes one market by package name.
 * getAvailableMarket prefers the requested package if installed, then HEYTAP_MARKET if installed,
 * and otherwise returns the request unchanged, even when it is null or empty.
 */
package com.common.common.utils;

import android.text.TextUtils;

/**
 * 判断和适配市场包名
 *
 */
public class MarketUtils {
    public static String OPPO_MARKET = "com.oppo.market";
    public static String HEYTAP_MARKET = "com.heytap.market";


    public static String getAvailableMarket(String targetPackageName) {
        // 优先使用已安装的目标市场，否则使用已安装的HEYTAP_MARKET
        if (!TextUtils.isEmpty(targetPackageName) && PackageChecker.getInstance().isAppInstalled(com.common.common.ActivityStack.getContext(), targetPackageName)) {
            return targetPackageName;
        } else if (PackageChecker.getInstance().isAppInstalled(com.common.common.ActivityStack.getContext(), HEYTAP_MARKET)) {
            return HEYTAP_MARKET;
        }
        return targetPackageName;
    }

    public static boolean isOppoMarket(String marketPackageName) {
        //根据包名判断渠道
        if (TextUtils.equals(MarketUtils.OPPO_MARKET, marketPackageName)){
            return true;
        }
        return false;
    }
}
