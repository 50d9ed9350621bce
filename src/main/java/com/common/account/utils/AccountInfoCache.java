/*
 * Keeps one process-wide map of the current token and user id, rebuilt from AccountProcessor on
 * each refresh.
 */
package com.common.account.utils;

import android.text.TextUtils;

import app.account.AccountProcessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session's token and user id in one map ("token", "userId"), refreshed from
 * AccountProcessor whenever the session changes.
 */
public class AccountInfoCache {

    private static final AccountInfoCache INSTANCE = new AccountInfoCache();

    private final Map<String, Object> infoMap = new ConcurrentHashMap<>();

    public static AccountInfoCache getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getInfoMap() {
        return infoMap;
    }

    public void refresh() {
        // Clearing first drops a key the new session lacks. Empty or null values are left out, so
        // readers see an absent key rather than an empty string. A concurrent reader may briefly
        // see an empty map between the clear and the puts.
        infoMap.clear();
        String token = AccountProcessor.getInstance().getToken();
        String userId = AccountProcessor.getInstance().getUserId();
        if (!TextUtils.isEmpty(token)) {
            infoMap.put("token", token);
        }
        if (!TextUtils.isEmpty(userId)) {
            infoMap.put("userId", userId);
        }
    }
}
