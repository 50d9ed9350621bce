/*
 * Holds the application context, set once by init, and a stack of live activities kept current by
 * the Tracker lifecycle callbacks. Static getters around them read build settings, channel,
 * version, time zone, device id and preferences for other code. Tracker and the two read methods
 * all lock on the singleton, so readers on other threads see a consistent list. init must run
 * before getContext, getInstallTime or the AppConfig-backed getters give useful results.
 */
package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.common.common.utils.AppVersionUtils;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LogUtils;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The app's context and the stack of its live activities.
 */
public final class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    /**
     * Null until init, and then the application context rather than an activity, so it outlives
     * every screen.
     */
    private static Context context;

    /**
     * Kept in creation order; the last element is the newest activity still alive, and a stopped
     * activity stays until it is destroyed.
     */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * The activity between its onResume and onPause, or null in between.
     */
    private Activity resumed;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    static void init(Application app) {
        context = app.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppType() {
        return UserApp.getAppType();
    }

    /** The app's id at its servers (build setting APP_ID). */
    public static String getAppId() {
        return AppConfig.getString("APP_ID", "");
    }

    /** The shell's id at its servers (build setting SDK_ID). */
    public static String getSdkId() {
        return AppConfig.getString("SDK_ID", "");
    }

    /** The client's id at its servers (build setting CLIENT_ID). */
    public static String getClientId() {
        return AppConfig.getString("CLIENT_ID", "");
    }

    public static String getSdkChannel() {
        return ChannelUtil.getInstance().getChannel();
    }

    /** The marker that begins each encrypted value the shell stores. */
    public static String getCryptPrefix() {
        return "enc:";
    }

    /** The key-value file of the shell's own records (beside SharedPreferencesUtil's). */
    public static String getSpFileName() {
        return "COMMON_SP";
    }

    public static String getAppVersion(Context context) {
        return AppVersionUtils.getInstance().getVersionName(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static Object getZone(Context context) {
        return TimeZone.getDefault().getID();
    }

    /** When the app was first installed, in milliseconds. */
    public static long getInstallTime() {
        try {
            // A NameNotFoundException gives 0, so callers should read 0 as unknown.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    public static String getDeviceId(boolean refresh) {
        return DevicesUtils.getDeviceId();
    }

    public static int getSharedInt(String key, int defaultValue) {
        return SharedPreferencesUtil.getInstance().getInt(key, defaultValue);
    }

    public static void setSharedInt(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(key, value);
    }

    /** The running version's name. */
    public static String getVersionTag(Context context) {
        try {
            // Reads versionName straight from PackageManager, unlike getAppVersion; a failed
            // lookup gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void log(String tag, String msg) {
        LogUtils.log(tag, msg);
    }

    /** The activity in front, or the newest live one when none is resumed. */
    public synchronized Activity getCurrentActivity() {
        // Between one activity's pause and the next one's resume, resumed is null, so the newest
        // live activity is returned instead.
        return resumed != null ? resumed : getTopActivity();
    }

    /** The newest live activity. */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Keeps the stack in step with the activities' lives. */
    static class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (INSTANCE) {
                INSTANCE.activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (INSTANCE) {
                INSTANCE.resumed = activity;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            synchronized (INSTANCE) {
                // The identity check means a late pause of A leaves B in place when B has already
                // been recorded as resumed.
                if (INSTANCE.resumed == activity) {
                    INSTANCE.resumed = null;
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (INSTANCE) {
                // Activity does not override equals, so only this exact instance is removed.
                INSTANCE.activities.remove(activity);
            }
        }
    }
}
