/*
 * Each public call builds a form body, posts it through Volley, and routes the JSON answer to
 * answer for account calls or docAnswer for cloud saves. Network errors skip both parsers and
 * reach the caller's failure method with code -1. A 409 login answer parks its listener in
 * pausedLogins under the tip. cancelLogin removes that entry, so a ticket can be cancelled only
 * once. The cancel's answer goes back through answer to the same listener.
 */
package com.common.account.utils;

import android.net.Uri;

import app.account.AccountProcessor;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.account.bean.LoginResultBean;
import com.common.common.ActivityStack;
import com.common.common.HostConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import callback.GameDocCallback;
import callback.AccountRequestCallback;

/**
 * The account server's requests: login by type, verify code, logout, account deletion, login
 * cancel, cloud save upload and fetch. Each is a form post of the "account" business with the
 * session's token; the server answers JSON {code, msg, tip, data | value}: code 0 is success,
 * 401 an unknown token (the session is offline), 409 a sign-in to bind that another account
 * holds: the server pauses that login under the ticket tip, and cancelLogin(tip) logs in to that
 * other account instead.
 */
public class AccountRequest {

    private static final String HOST = "https://account.example";

    private static final AccountRequest INSTANCE = new AccountRequest();

    /**
     * Entries are added only on a 409 to a LoginListener and removed only by cancelLogin, so a
     * pause that is never cancelled stays here.
     */
    private final Map<String, LoginListener> pausedLogins = new ConcurrentHashMap<>();

    /** The answer of a login, which may also be paused. */
    public interface LoginListener extends AccountRequestCallback {
        void onAccountExists(String tip);
    }

    public static AccountRequest getInstance() {
        return INSTANCE;
    }

    public void login(LoginFormat format, String openId, String password, LoginListener listener) {
        post("/account/login", body -> answer(body, listener), listener::onFail, "type", format.getType(),
                "subType", format.getSubType(), "openId", openId, "password", password);
    }

    public void sendVerifyCode(LoginFormat format, String receiver, AccountRequestCallback callback) {
        post("/account/code", body -> answer(body, callback), callback::onFail, "type", format.getType(),
                "receiver", receiver);
    }

    public void logout(AccountRequestCallback callback) {
        post("/account/logout", body -> answer(body, callback), callback::onFail);
    }

    public void deleteAccount(AccountRequestCallback callback) {
        post("/account/delete", body -> answer(body, callback), callback::onFail);
    }

    public void cancelLogin(String tip) {
        // A null tip, or one never paused or already cancelled, finds no listener, and nothing is
        // posted.
        LoginListener listener = tip == null ? null : pausedLogins.remove(tip);
        if (listener == null) {
            LoginLogger.log("AccountRequest --- no paused login to cancel: " + tip);
            return;
        }
        // The listener is still a LoginListener, so the cancel's answer can itself pause again
        // under a new tip.
        post("/account/login/cancel", body -> answer(body, listener), listener::onFail, "tip", tip);
    }

    public void uploadGameDoc(String key, String value, boolean isBase64, GameDocCallback callback) {
        // isBase64 is sent as the text true or false.
        post("/account/save", body -> docAnswer(body, callback), callback::onFailure, "key", key,
                "value", value, "base64", String.valueOf(isBase64));
    }

    public void fetchGameDoc(String key, GameDocCallback callback) {
        post("/account/fetch", body -> docAnswer(body, callback), callback::onFailure, "key", key);
    }

    private void answer(String body, AccountRequestCallback callback) {
        LoginResultBean bean = new Gson().fromJson(body, LoginResultBean.class);
        if (bean.getCode() == 0) {
            callback.onSuccess(bean);
        } else if (bean.getCode() == 401) {
            callback.offLine();
        } else if (bean.getCode() == 409 && callback instanceof LoginListener) {
            // The listener is stored before onAccountExists runs, so it can call cancelLogin with
            // the tip from inside that callback.
            pausedLogins.put(bean.getTip(), (LoginListener) callback);
            ((LoginListener) callback).onAccountExists(bean.getTip());
        } else {
            // Other codes reach onFail as decimal text plus the server's msg; for example, 500
            // gives ("500", msg).
            callback.onFail(String.valueOf(bean.getCode()), bean.getMsg());
        }
    }

    private static void docAnswer(String body, GameDocCallback callback) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if (code == 0) {
            // On success the value field wins; an answer without one passes the msg text instead.
            callback.onSuccess(json.has("value") ? json.get("value").getAsString() : json.get("msg").getAsString());
        } else {
            callback.onFailure(String.valueOf(code), json.get("msg").getAsString());
        }
    }

    /** Posts the form params and the session token; a network failure answers code -1. */
    private void post(String path, Consumer<String> onAnswer, BiConsumer<String, String> onError, String... params) {
        Uri.Builder form = new Uri.Builder();
        // params must be name-value pairs in order; a null value becomes empty so its name is
        // still sent. For example, ("key", "a", "value", null) yields key=a&value= before the
        // token.
        for (int i = 0; i < params.length; i += 2) {
            form.appendQueryParameter(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        String token = AccountProcessor.getInstance().getToken();
        form.appendQueryParameter("token", token == null ? "" : token);
        // The token parameter is always present, so getEncodedQuery is non-null here; the bytes
        // are computed once and returned by getBody on every attempt.
        byte[] body = form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
        Request<String> request = new StringRequest(Request.Method.POST, HOST + path, onAnswer::accept,
                error -> onError.accept("-1", String.valueOf(error.getMessage()))) {
            @Override
            public String getBizName() {
                return HostConstants.ACCOUNT.getBizName();
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        };
        request.setShouldCache(false);
        // Uses ActivityStack's application context, so ActivityStack.init must have run before any
        // request.
        VolleySingleton.getInstance(ActivityStack.getContext()).addToRequestQueue(request);
    }
}
