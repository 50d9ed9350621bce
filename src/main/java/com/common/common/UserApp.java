/*
 * Application subclass that wires the shell at process start. onCreate stores itself in a static
 * field, then initialises, in order: preferences, thread monitoring, channel, launch counting,
 * online config, the account and login services, and ads. A lifecycle callback then tracks
 * activities, flags whether the first screen came back from saved state, and starts ads on every
 * non-splash screen. Static accessors expose the instance and its type to code that has no
 * Context.
 */
package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.adv.core.AdsManager;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.LaunchStatistics;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StatisticUtils;
import com.common.account.view.CodeLoginView;
import com.common.account.view.LoginViewContract;
import com.common.common.workmanager.ExecutorUtils;
import com.common.game.BaseStartAct;
import com.common.route.account.AccountLoginProvider;

import java.util.HashMap;

import Ssl.ConfigManager;
import app.ellevel.UattFacade;
import game.callback.GameCallbackHelper;
import loginview.AccountLoginProviderImpl;
import loginview.LoginViewImpl;
import loginview.LoginViewProvider;
import services.ServiceLocator;

/**
 * The app's Application base: keeps the current app, its type, and starts the shell's parts.
 */
public class UserApp extends Application {

    /**
     * Set only in onCreate; it is null before that, so the static getters return null then.
     */
    private static UserApp curApp;

    private boolean restored;

    public static UserApp curApp() {
        return curApp;
    }

    public static String getAppType() {
        // Null when no UserApp has been created; otherwise whatever appType() the running subclass
        // returns.
        return curApp == null ? null : curApp.appType();
    }

    /**
     * The app type this Application runs as; a game base overrides it.
     */
    protected String appType() {
        return AppType.C_GAME_APP;
    }

    /**
     * True when the system brought back a screen of a killed process, so that the splash did not
     * run first.
     */
    public boolean isRestored() {
        return restored;
    }

    /**
     * Starts target, copying in extras when given. overridePendingTransition(0, 0) right after
     * startActivity drops the enter and exit animations, and finish then closes the caller when
     * asked.
     */
    public static void startActivityNoAnima(Activity activity, Class<?> target, boolean finish, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        if (finish) {
            activity.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getAppType() on the next lines already sees this instance when
        // preferences are initialised.
        curApp = this;
        ActivityStack.init(this);
        SharedPreferencesUtil.getInstance().init(getAppType());
        // The build setting THREAD_MONITOR turns monitoring on. Each monitor report is copied into
        // a new HashMap and logged as an event under its key.
        ExecutorUtils.configureMonitor(AppConfig.getBoolean("THREAD_MONITOR", false), "thread_monitor",
                (key, data) -> StatisticUtils.onEvent(key, new HashMap<>(data)));
        ChannelUtil.getInstance().init(this);
        LaunchStatistics.getInstance().recordLaunch(this);
        // The listener is added before fetchConfig6 is called, so it is in place for the result of
        // that fetch.
        ConfigManager.getInstance().addConfigSuccessListener(
                result -> GameCallbackHelper.getInstance().onlineParamLoadStateCallBack2(result));
        ConfigManager.getInstance().fetchConfig6();
        UattFacade.start();
        // The provider is registered in ServiceLocator before its init runs; the two login view
        // services are registered after it.
        AccountLoginProvider loginProvider = new AccountLoginProviderImpl();
        ServiceLocator.getInstance().register(AccountLoginProvider.class, loginProvider);
        loginProvider.init(this);
        ServiceLocator.getInstance().register(LoginViewContract.class, new LoginViewImpl());
        ServiceLocator.getInstance().register(LoginViewProvider.class, new CodeLoginView.Provider());
        AdsManager.getInstance().init(this);
        registerActivityLifecycleCallbacks(new ActivityStack.Tracker() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only an activity created while the stack reports no current one decides
                // restored, and it is checked before super.onActivityCreated runs. Example: the
                // system recreates a killed game screen with a non-null bundle, so restored is
                // true; a normal launch through the splash gives false.
                if (ActivityStack.getInstance().getCurrentActivity() == null) {
                    restored = savedInstanceState != null && !(activity instanceof BaseStartAct);
                }
                super.onActivityCreated(activity, savedInstanceState);
                // the ads load into the game screen, the first one after the splash
                if (!(activity instanceof BaseStartAct)) {
                    // Runs for every created activity that is not a BaseStartAct, so each later
                    // screen also calls startAds.
                    AdsManager.getInstance().startAds(activity);
                }
            }
        });
    }
}
