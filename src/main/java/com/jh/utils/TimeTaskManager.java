/*
 * Schedules the controllers' timed request tasks on the main looper, keeping at most one waiting
 * task per key so that a re-added task replaces the old one. Also reports whether the device
 * currently has a connected network.
 */
package com.jh.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.common.common.ActivityStack;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs each controller's timed request task on the main thread, and tells whether the device has
 * a network to request with.
 */
public class TimeTaskManager {
    private static final TimeTaskManager instance = new TimeTaskManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only tasks still waiting; each task removes itself before it runs.
     */
    private final Map<String, Runnable> tasks = new HashMap<>();

    public interface TaskTimeDownListener {
        void taskTimeDown();
    }

    public static TimeTaskManager getInstance() {
        return instance;
    }

    /**
     * The task runs once its time is down, at the next turn of the main thread; a task added again
     * under its key before then replaces the waiting one.
     */
    public synchronized void addTimeTask(String key, TaskTimeDownListener listener) {
        Runnable task = () -> {
            // this is the manager, so the lock is the same one the synchronized methods hold. The
            // entry is removed before the listener runs, so the listener can add a new task under
            // the same key without that task being dropped.
            synchronized (this) {
                tasks.remove(key);
            }
            listener.taskTimeDown();
        };
        Runnable waiting = tasks.put(key, task);
        if (waiting != null) {
            handler.removeCallbacks(waiting);
        }
        handler.post(task);
    }

    /** Drops the task waiting under the key, if any. */
    public synchronized void removeTimeTask(String key) {
        Runnable waiting = tasks.remove(key);
        if (waiting != null) {
            handler.removeCallbacks(waiting);
        }
    }

    public boolean getNetStatus() {
        ConnectivityManager manager = (ConnectivityManager) ActivityStack.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no connectivity service or no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Requests stop while there is no network. */
    public boolean isStopRequestWithNoNet() {
        return !getNetStatus();
    }
}
