/*
 * Stateless static pass-throughs. Each method makes one call on the GameCallbackHelper singleton
 * with its arguments unchanged, on the caller's thread, so any threading the game needs is left to
 * the caller or the helper.
 */
package com.common.game;

import game.callback.GameCallbackHelper;

/**
 * The login and cloud save results of the game login managers, each sent to the game by the game
 * callback dispatcher: V1 login result (11), V1.5 login result (12), upload (13) and fetch (14)
 * results, and the session notices: login state invalid (3), token invalid (4), log in again
 * (5), logged out (6).
 */
public final class GameNotifier {

    private GameNotifier() {
    }

    public static void notifyLoginResult(int code, String userInfo) {
        // The code and the user-info text go to loginCallback2 as given, with no check on either.
        GameCallbackHelper.getInstance().loginCallback2(code, userInfo);
    }

    public static void notifyServerLoginResult(int code, String userInfo) {
        GameCallbackHelper.getInstance().loginAppServerCallback2(code, userInfo);
    }

    public static void notifyUploadResult(int code, String key) {
        // Upload results carry only the key; fetch results also pass the value read for that key.
        GameCallbackHelper.getInstance().loginUploadUserDataCallback2(code, key);
    }

    public static void notifyDownloadResult(int code, String key, String value) {
        GameCallbackHelper.getInstance().loginGetUserDataWithKeyCallback(code, key, value);
    }

    public static void notifyAccountOffline() {
        // Each session notice takes no arguments and maps to one callback; here
        // notifyAccountOffline maps to serverLoginStateInvalidCallBack2.
        GameCallbackHelper.getInstance().serverLoginStateInvalidCallBack2();
    }

    public static void notifyLoginOffline() {
        GameCallbackHelper.getInstance().serverNoUiLoginTokenInvalidCallBack2();
    }

    public static void startReconnect() {
        // Despite its name, startReconnect only sends serverLoginUserOverCallBack2; nothing
        // reconnects here.
        GameCallbackHelper.getInstance().serverLoginUserOverCallBack2();
    }

    public static void notifyDisconnected() {
        GameCallbackHelper.getInstance().serverLoginStateExitCallBack2();
    }
}
