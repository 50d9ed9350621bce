package com.common.account.utils;

import com.common.common.utils.LogUtils;
import com.common.common.workmanager.ExecutorUtils;
import com.common.common.workmanager.NamedRunnable;

/**
 * The login layer's log and its background work.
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
        ExecutorUtils.executeCached(new NamedRunnable("login") {
            @Override
            protected void execute() {
                task.run();
            }
        });
    }

    public String formatError(String msg) {
        return "login error: " + msg;
    }

    public void logError(String msg) {
        LogUtils.logError(TAG, msg);
    }
}
