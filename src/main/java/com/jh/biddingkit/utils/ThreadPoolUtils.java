/*
 * Hands a Runnable to the app's cached executor from ExecutorUtils and returns without waiting for
 * it to run.
 */
package com.jh.biddingkit.utils;

import com.common.common.workmanager.ExecutorUtils;

/**
 * Runs the bid rounds off the main thread, on the app's shared pool.
 */
public class ThreadPoolUtils {

    public static void runOnThreadPool(Runnable runnable) {
        ExecutorUtils.getCachedExecutor().execute(runnable);
    }
}
