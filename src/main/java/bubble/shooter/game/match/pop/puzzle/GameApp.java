/*
 * Application class that installs MultiDex once the base context attaches, then on create logs,
 * runs the DexBridge pre-hook and finally the parent onCreate.
 */
package bubble.shooter.game.match.pop.puzzle;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public  class GameApp extends com.common.game.unity.GameApp{

    public static void safedkOnCreate(GameApp app) {
        app.superOnCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs after super.attachBaseContext, so a base context exists for loading secondary dex
        // files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lbubble/shooter/game/match/pop/puzzle/GameApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedkOnCreate(this);
    }

    /**
     * Static safedkOnCreate cannot call super itself, so this private wrapper forwards to the
     * parent onCreate.
     */
    private void superOnCreate() {
        super.onCreate();
    }
}
