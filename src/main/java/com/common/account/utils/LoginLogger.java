/*
 * Gathers the static helpers the login views share: tagged logging, background work on the cached
 * executor, main-thread dispatch, and the current activity from ActivityStack. formatError and
 * logError are instance methods reached through the singleton.
 */
package com.common.account.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.common.common.ActivityStack;
import com.common.common.utils.LogUtils;
import com.common.common.workmanager.ExecutorUtils;
import com.common.common.workmanager.NamedRunnable;

/**
 * The login layer's log, its background work, and the main thread and activity its views use.
 */
public class LoginLogger {

    private static final String TAG = "COM-Login";

    private static final LoginLogger INSTANCE = new LoginLogger();

    public static LoginLogger getInstance() {
        return INSTANCE;
    }

    public static void log(String msg) {
        LogUtils.log(TAG, msg);
    }

    public static void runAsync(Runnable task) {
        // Each task runs inside a NamedRunnable named login; its exceptions are not caught here.
        ExecutorUtils.executeCached(new NamedRunnable("login") {
            @Override
            protected void execute() {
                task.run();
            }
        });
    }

    /** Runs the task on the main thread: now when called there, else posted to it. */
    public static void runOnUiThread(Runnable task) {
        // Comparing loopers tells whether the caller is on the main thread. From there the task
        // finishes before this method returns; from any other thread it runs later, in the main
        // queue's order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static Activity getCurrentActivity() {
        return ActivityStack.getInstance().getCurrentActivity();
    }

    public String formatError(String msg) {
        return "login error: " + msg;
    }

    public void logError(String msg) {
        LogUtils.logError(TAG, msg);
    }
}
