/*
 * Works out how the app was opened from a launch Intent, and keeps a user token taken from the
 * Intent's data path. getOpenParams runs the Intent through a fixed order of checks: push extras,
 * a pending flag, then the data scheme. It returns the first match as open_source and open_uri
 * pairs, or null if nothing matches. oneSignalPending is shared state that outside code sets and
 * getOpenParams consumes. parseIntentData writes openAppUserInfo, which callers read and then
 * reset with clearOpenAppUserInfo.
 */
package com.common.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class OpenSourceUtils {


    /**
     * Set from outside to mark an open from a OneSignal notification. getOpenParams sets it back
     * to false when it reports that source, so each setting is counted once. If a Firebase extra
     * matches first, the flag stays set.
     */
    public static boolean oneSignalPending = false;

    /**
     * 获取统计用的打开参数
     * @param intent
     * @return
     */
    public static Map<String, String> getOpenParams(Intent intent) {
        Map<String, String> params = new HashMap<>();
        // A null Intent gives null rather than the empty map, just as when no source matches, so
        // callers must handle null.
        if (intent == null) return null;

        // Order matters here. isOtherProtocolIntent accepts any non-empty scheme, so the widget
        // and https tests must stay before it.
        if (isFirebasePushBundle(intent.getExtras())) {
            params.put("open_source", "push");
            params.put("open_uri", "firebase_push");
            return params;
        }

        if (oneSignalPending) {
            params.put("open_source", "push");
            params.put("open_uri", "onesignal_push");
            oneSignalPending = false;
            return params;
        }

        if (isUmengPushBundle(intent.getExtras())) {
            params.put("open_source", "push");
            params.put("open_uri", "umeng_push");
            return params;
        }
        if (isLocalPushBundle(intent.getExtras())) {
            params.put("open_source", "push");
            params.put("open_uri", "local_push");
            return params;
        }
        if (isWidgetIntent(intent)) {
            params.put("open_source", "widget_open");
            Uri uri = intent.getData();
            if (uri != null) {
                params.put("open_uri", uri.toString());
            }
            return params;
        }

        // An Intent with scheme https yields open_source=deep_link and open_uri set to the full
        // data URI. open_uri is left out when getData() is null.
        if (isHttpsIntent(intent)) {
            params.put("open_source", "deep_link");
            Uri uri = intent.getData();
            if (uri != null) {
                params.put("open_uri", uri.toString());
            }
            return params;
        }

        // Catches every other non-empty scheme; for example, a custom app scheme gives
        // open_source=other_protocal.
        if (isOtherProtocolIntent(intent)) {
            params.put("open_source", "other_protocal");
            Uri uri = intent.getData();
            if (uri != null) {
                params.put("open_uri", uri.toString());
            }
            return params;
        }


        // Reached for a plain launch with no matching extras and no scheme.
        return null;
    }


    /**
     * True only when the extras hold CM_TYPE equal to LOCAL_PUSH. A missing key leaves type empty,
     * which gives false.
     */
    private static boolean isLocalPushBundle(Bundle bundle) {
        if (bundle == null) return false;
        String type = "";
        if (bundle.keySet().contains("CM_TYPE")) {
            type = bundle.getString("CM_TYPE", "");
        }
        if (type.equals("LOCAL_PUSH")) {
            return true;
        }
        return false;
    }


    private static boolean isWidgetIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String scheme = intent.getScheme();

        if ("widget_open".equals(scheme)) {
            return true;
        }
        return false;
    }
    /**
     * 是否是android自定义协议 包含widget_open
     * @param intent
     * @return
     */
    private static boolean isOtherProtocolIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String scheme = intent.getScheme();
        return !TextUtils.isEmpty(scheme);
    }

    private static boolean isHttpsIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String scheme = intent.getScheme();
        if ("https".equals(scheme)) {
            return true;
        }
        return false;
    }



    /**
     * Same CM_TYPE test as isLocalPushBundle, but matching UM_PUSH_REMOTE.
     */
    private static boolean isUmengPushBundle(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        String type = "";
        if (bundle.keySet().contains("CM_TYPE")) {
            type = bundle.getString("CM_TYPE", "");
        }
        if (type.equals("UM_PUSH_REMOTE")) {
            return true;
        }
        return false;
    }

    /**
     * A Firebase message is recognised by the presence of the google.message_id key alone,
     * whatever its value.
     */
    private static boolean isFirebasePushBundle(Bundle bundle) {
        if (bundle == null) {
            return false;
        }

        if (bundle.keySet().contains("google.message_id")) {
            return true;
        }
        return false;
    }



    /**
     * The last path segment captured by parseIntentData. It keeps its previous value when a later
     * Intent has no usable path.
     */
    private static String openAppUserInfo = "";
    public static String getOpenAppUserInfo() {
        return openAppUserInfo;
    }

    public static void clearOpenAppUserInfo() {
        openAppUserInfo = "";
    }

    /**
     * 解析intent数据
     * 如果有数据，将从路径末尾提取用户信息
     *
     * @param intent 要解析的Intent对象
     */
    public static void parseIntentData(Intent intent) {
        try {
            if (intent == null) {
                LogUtils.log("parseIntentData: Intent is null");
                return;
            }

            Uri data = intent.getData();
            String action = intent.getAction();

            // 记录intent信息
            LogUtils.log("parseIntentData: Data exists, action: " + (action != null ? action : "null"));

            if (data != null && !TextUtils.isEmpty(data.getPath())) {
                // String.split drops trailing empty strings. The path /invite/abc gives "",
                // invite, abc and so yields abc; /invite/ yields invite; and / gives an empty
                // array, which reaches the else branch.
                String[] parts = data.getPath().split("/");
                if (parts.length > 0) {
                    // 从路径末尾提取用户信息
                    openAppUserInfo = parts[parts.length - 1];
                    LogUtils.log("parseIntentData: openAppUserInfo=" + openAppUserInfo);
                } else {
                    LogUtils.log("parseIntentData: Path does not contain any segments");
                }
            } else {
                LogUtils.log("parseIntentData: Path is empty or null");
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, leaving openAppUserInfo unchanged.
            LogUtils.logError("parseIntentData: Exception occurred", e.getMessage());
        }
    }
}
