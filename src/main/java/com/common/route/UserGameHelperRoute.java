/*
 * A single shared instance passes shell results, here the attribution config, straight on to
 * GameCallbackHelper's instance.
 */
package com.common.route;

import game.callback.GameCallbackHelper;

/**
 * Hands the shell's results to the game.
 */
public class UserGameHelperRoute {

    private static final UserGameHelperRoute INSTANCE = new UserGameHelperRoute();

    public static UserGameHelperRoute getInstance() {
        return INSTANCE;
    }

    /** The attribution config, the first time the app gets one. */
    public void uattCallback(String config) {
        GameCallbackHelper.getInstance().uattCallback(config);
    }
}
