/*
 * Thread factory for the pools and single-thread executors. With no name it numbers threads from a
 * counter; otherwise every thread gets the given name. Each thread gets the shared
 * uncaughtHandler. That handler reports the failure when monitoring is on outside debug mode,
 * prints the stack trace, and rethrows in debug mode.
 */
package com.common.common.workmanager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import threadmonitor.MonitorManager;

import java.util.HashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
    private AtomicInteger threadCounter;
    private String namePrefix;

    public NamedThreadFactory() {
        this(null);
    }

    public NamedThreadFactory(String name) {
        // A counter exists only when no name is given, and newThread checks for its presence to
        // decide how to name threads.
        if (TextUtils.isEmpty(name)) {
            threadCounter = new AtomicInteger(0);
        }
        this.namePrefix = name;

    }

    Thread.UncaughtExceptionHandler uncaughtHandler = (t, e) -> {
        if (!MonitorManager.debugMode && MonitorManager.monitorEnabled) {
            HashMap<String, String> hs = new HashMap<>(1);
            hs.put("exception", t.getName() + " catch exception: " + e.getMessage());
            MonitorManager.report(hs);
        }
        e.printStackTrace();
        if (MonitorManager.debugMode) {
            // Only the message of e is carried into the new exception.
            throw new RuntimeException(e.getMessage());
        }
    };


    @Override
    public Thread newThread(@NonNull Runnable r) {
        if (threadCounter != null) {
            // Example: the first three threads of an unnamed factory are named THREAD_PREFIX
            // followed by 0, 1 and 2.
            namePrefix = NamedRunnable.THREAD_PREFIX + threadCounter.getAndIncrement();
        }
        // A stack size of 0 lets the VM choose its default.
        Thread thread = new Thread(null, r, namePrefix, 0);
        thread.setUncaughtExceptionHandler(uncaughtHandler);
        return thread;
    }
}
