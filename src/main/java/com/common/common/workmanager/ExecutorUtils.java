/*
 * Public entry point to the package's thread helpers. It creates single-thread executors named
 * through NamedThreadFactory, and forwards submissions, monitor setup and cached-pool access to
 * the ExecutorManager singleton. The executors made here are plain JDK executors, not
 * MonitoredThreadPool, so their tasks get no timing reports.
 */
package com.common.common.workmanager;

import androidx.annotation.NonNull;

import threadmonitor.CustomAppTracker;
import threadmonitor.MonitorManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ExecutorUtils {


    /**
     * Every thread from this executor carries exactly the given name, because a non-empty name
     * turns off the factory's counter.
     */
    public static ExecutorService createSingleThreadExecutor(String name){
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(name));
    }

    public static ScheduledExecutorService createScheduledExecutor(String name){
        return Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(name));
    }

    public static void executeBounded(@NonNull NamedRunnable command) {
        ExecutorManager.getInstance().executeBounded(command);
    }


    public static void executeCached(@NonNull NamedRunnable command) {
        ExecutorManager.getInstance().executeCached(command);
    }

    public static void configureMonitor(boolean needTrack, String key, CustomAppTracker tracker) {
        MonitorManager.configure(needTrack, key, tracker);
    }


    public static MonitoredThreadPool getCachedExecutor() {
        return ExecutorManager.getInstance().getCachedPool();
    }
}
