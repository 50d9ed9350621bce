/*
 * Three string constants for app types; UserApp.appType() returns C_GAME_APP unless a subclass
 * overrides it, so compare with equals().
 */
package com.common.common;

/**
 * The kinds of app the shell runs in. The callers compare these with the String that
 * UserApp.getAppType() returns, so they are String constants.
 */
public final class AppType {
    public static final String SDK = "SDK";
    public static final String C_GAME_APP = "C_GAME_APP";
    public static final String U3D_GAME_APP = "U3D_GAME_APP";

    private AppType() {
    }
}
