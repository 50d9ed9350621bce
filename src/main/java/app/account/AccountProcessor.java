/*
 * Keeps the signed-in user's token, id and login data, holding them in memory and persisting them
 * to shared preferences so a token survives restarts. Getters load lazily: a missing token is read
 * from preferences, then from AccountInfoCache. updateUserInfo stores a fresh login result, and
 * clearUserInfo wipes memory, preferences and the info cache together.
 */
package app.account;

import android.text.TextUtils;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDataBean;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.AccountInfoCache;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginLogger;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import codec.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class AccountProcessor {

    private static class InstanceHolder {
        private static final AccountProcessor INSTANCE = new AccountProcessor();
    }

    public static AccountProcessor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private String userId;
    private String token;
    private LoginDataBean loginData;
    /**
     * Set by updateUserInfo by comparing the incoming user id with the one known before the
     * update.
     */
    private boolean sameUser = false;

    private AccountProcessor() {

    }

    private void log(String msg) {
        LoginLogger.log("AccountProcessor ---" + msg);

    }

    /**
     * 获取登录状态的值
     */
    public int getLoginState() {
        // 1 means a token plus login data held in memory, 2 means a token only (for example
        // restored from preferences after a restart), and 0 means no token; getToken may load the
        // token as a side effect.
        String token = getToken();

        if (!TextUtils.isEmpty(token) && loginData != null) {
            return 1;
        } else if (!TextUtils.isEmpty(token)) {
            return 2;
        }

        return 0;
    }

    public boolean isSameUser() {
        return sameUser;
    }

    /**
     * 获取登录数据类
     *
     */
    public LoginDataBean getLoginData() {
        log("getUsrInfoDataBean : " + loginData);
        String usrInfo = "";
        // Without a token nothing is returned, even if stored user data remains.
        if (TextUtils.isEmpty(getToken())) {
            return null;
        }
        if (loginData != null) {
            return loginData;
        } else {
            usrInfo = SharedPreferencesUtil.getInstance().getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        }
        // The parsed bean is not assigned to loginData, so each call parses again and
        // getLoginState keeps returning 2.
        if (!TextUtils.isEmpty(usrInfo)) {

            return new Gson().fromJson(usrInfo, LoginDataBean.class);
        }
        return null;
    }

    public String getToken() {
        // The in-memory token wins; preferences are checked only when it is empty, and the info
        // cache only when that is empty too.
        if (TextUtils.isEmpty(token)) {
            token = SharedPreferencesUtil.getInstance().getString(
                    StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            if (TextUtils.isEmpty(token)) {
                Object tokenValue = AccountInfoCache.getInstance().getInfoMap().get("token");
                if (tokenValue != null) {
                    token = String.valueOf(tokenValue);
                }
            }
        }
        return token;
    }

    public String getUserInfoJson() {
        log("getUsrInfo : " + loginData);
        String usrInfo = "";
        if (TextUtils.isEmpty(getToken())) {
            return "";
        }
        if (loginData != null) {
            return loginData.getLoginBeanJson();
        } else {
            usrInfo = SharedPreferencesUtil.getInstance().getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        }
        return usrInfo;
    }

    public void clearUserInfo() {
        log("");
        SharedPreferencesUtil.getInstance().removeSharePrefParam("login_user_info_current");
        SharedPreferencesUtil.getInstance().setString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        // Fields are nulled so the next getToken or getUserId reloads from the now-emptied stores.
        loginData = null;
        token = null;
        userId = null;
        AccountInfoCache.getInstance().refresh();
        SharedPreferencesUtil.getInstance().setString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            LoginDataBean userInfoDataBean = getLoginData();
            if (userInfoDataBean != null) {
                userId = userInfoDataBean.getUserId();
            }
            // A userId in the info cache overrides the one from login data when both exist.
            Object userIdValue = AccountInfoCache.getInstance().getInfoMap().get("userId");
            if (userIdValue != null) {
                userId = String.valueOf(userIdValue);
            }
        }
        return userId;
    }

    /**
     * 获取账号详细信息的list集合
     *
     */
    public List<LoginAccountInfo> getAccountInfoList() {
        // With no login data a new empty list is returned on each call; otherwise whatever the
        // bean holds is returned.
        if (loginData != null) {
            return loginData.getAccountInfo();
        }
        return new ArrayList<>();
    }

    public void updateUserInfo(LoginResultBean bean) {
        // Must run before loginData is replaced, since getUserId compares against the previous
        // user. With stored id A, incoming A gives true and incoming B gives false; null data
        // always gives false.
        sameUser = bean.getData() != null && TextUtils.equals(getUserId(), bean.getData().getUserId());
        loginData = bean.getData();
        log(" 更新用户信息: " + loginData);
        if (loginData != null) {
            if (loginData.getAccountInfo() != null) {
                for (LoginAccountInfo accountInfo : loginData.getAccountInfo()) {
                    // Accounts arriving without a login type get one derived from their type and
                    // sub-type.
                    if (TextUtils.isEmpty(accountInfo.getLoginType())) {
                        accountInfo
                                .setLoginType(LoginFormat.getLoginType(accountInfo.getType(), accountInfo.getSubType()));
                    }
                }
            }
            // Token and user id change only when the result carries a token; the user JSON below
            // is saved either way.
            if (!TextUtils.isEmpty(loginData.getToken())) {
                token = loginData.getToken();
                userId = loginData.getUserId();
                SharedPreferencesUtil.getInstance().setString(StringDecoder.decode(new byte[]{}, new byte[]{}), loginData.getToken());
            }
            SharedPreferencesUtil.getInstance().setString(StringDecoder.decode(new byte[]{}, new byte[]{}), loginData.getLoginBeanJson());
        }
        log("getUsrInfo loginType: " + loginData);
        // The success flag and the cache refresh run even when the result carried no data.
        SharedPreferencesUtil.getInstance().setBoolean("account_login3_success", true);
        AccountInfoCache.getInstance().refresh();
    }
}
