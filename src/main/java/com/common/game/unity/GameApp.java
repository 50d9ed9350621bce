/*
 * Tells UserApp, through its appType hook, that this app is a Unity game.
 */
package com.common.game.unity;

import com.common.common.AppType;
import com.common.common.UserApp;

/**
 * The Application base of a game that runs in Unity.
 */
public class GameApp extends UserApp {

    @Override
    protected String appType() {
        return AppType.U3D_GAME_APP;
    }
}
