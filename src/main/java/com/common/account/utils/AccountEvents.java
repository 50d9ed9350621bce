/*
 * Builds attribute maps for account analytics events and passes each one to EventReporter with an
 * event key and the constant 1. Every method creates its own HashMap, so calls share no state
 * apart from the static keys.
 */
package com.common.account.utils;

import android.text.TextUtils;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDataBean;
import com.common.account.bean.LoginResultBean;
import com.common.common.utils.EventReporter;

import java.util.HashMap;
import java.util.List;

public class AccountEvents {

    /**
     * Each key is computed once, when the class initializes, through StringDecoder. The report
     * methods below choose among these keys.
     */
    public static final String KEY_EVENT_LOGIN = codec.StringDecoder.decode(
            new byte[]{}, new byte[]{});
    public static final String KEY_EVENT_LOGOUT = codec.StringDecoder.decode(
            new byte[]{}, new byte[]{});
    public static final String EVENT_LOGIN_ERROR = codec.StringDecoder.decode(
            new byte[]{}, new byte[]{});
    public static final String EVENT_LOGIN_SUCCESS = codec.StringDecoder.decode(
            new byte[]{}, new byte[]{});
    public static final String EVENT_REGISTER = codec.StringDecoder.decode(
            new byte[]{}, new byte[]{});
    public static final String EVENT_BIND_ERROR = codec.StringDecoder.decode(
            new byte[]{}, new byte[]{});
    public static final String EVENT_OTHER = codec.StringDecoder.decode(
            new byte[]{}, new byte[]{});
    public static final String EVENT_CANCEL = codec.StringDecoder.decode(
            new byte[]{}, new byte[]{});
    public static final String EVENT_EXTRA = codec.StringDecoder.decode(
            new byte[]{}, new byte[]{});

    /**
     * Sends the name and error message under EVENT_BIND_ERROR. Null arguments are stored as they
     * are, because HashMap accepts null values.
     */
    public static void reportLoginError(String name, String errorMsg) {
        HashMap<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("name", name);
        stringObjectMap.put("error_msg", errorMsg);
        EventReporter.report(EVENT_BIND_ERROR, stringObjectMap, 1);
    }

    /**
     * The map holds only the name entry, with no error message.
     */
    public static void reportLoginSuccess(String name) {
        HashMap<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("name", name);
        EventReporter.report(EVENT_LOGIN_ERROR, stringObjectMap, 1);
    }

    /**
     * Has the same two entries as reportLoginError, but reports them under EVENT_REGISTER.
     */
    public static void reportEvent(String name, String errorMsg) {
        HashMap<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("name", name);
        stringObjectMap.put("error_msg", errorMsg);
        EventReporter.report(EVENT_REGISTER, stringObjectMap, 1);
    }

    /**
     * Reports under EVENT_LOGIN_SUCCESS. bean must be non-null because getData is called on it
     * directly. If data is null, only the name entry is sent.
     */
    public static void reportLoginResult(String type, LoginResultBean bean) {
        HashMap<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("name", type);
        LoginDataBean data = bean.getData();
        if (data != null) {
            // This key is also decoded at call time, and the user id is stored even when it is
            // null.
            stringObjectMap.put(codec.StringDecoder.decode(new byte[]{},
                    new byte[]{}), data.getUserId());
            List<LoginAccountInfo> accountInfo = data.getAccountInfo();
            // Only the first account entry can supply the open id. An empty list, or a null or
            // empty open id, adds nothing, so "_open_id" appears only with a real value.
            if (accountInfo != null && !accountInfo.isEmpty()) {
                String openId = accountInfo.get(0).getOpenId();
                if (!TextUtils.isEmpty(openId)) {
                    stringObjectMap.put("_open_id", openId);
                }
            }
        }
        EventReporter.report(EVENT_LOGIN_SUCCESS, stringObjectMap, 1);
    }

    /**
     * Forwards the page name to EventReporter's screen report, and no map is built.
     */
    public static void reportPage(String page) {
        EventReporter.reportScreen(page, 1);
    }
}
