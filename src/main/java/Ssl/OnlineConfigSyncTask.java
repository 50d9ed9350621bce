/*
 * Drives a Callable fetch with retries. start() hands run() to a single background thread, and
 * run() either marks the task completed, schedules itself again through the main-looper Handler,
 * or gives up. The running and completed flags, written under the object's lock, keep at most one
 * chain of runs alive. The success, retry and failure callbacks run on the executor thread, and
 * setCallback must come before start().
 */
package Ssl;

import android.os.Handler;
import android.os.Looper;

import com.common.common.workmanager.ExecutorUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Runs the online config fetch on its own thread until it succeeds: a run that throws or answers
 * nothing usable is retried after a pause growing with each run (timed on the main looper), up
 * to MAX_RUNS runs.
 */
class OnlineConfigSyncTask {

    static final int MAX_RUNS = 3;
    static final long RETRY_DELAY_MS = 3000;

    interface OnlineConfigSyncCallback {
        void onRetry(int runCount);

        void onSuccess(BooleanPair booleanPair);

        void onStart();

        void onFailure();
    }

    private final Callable<BooleanPair> fetch;
    /**
     * A single worker thread, so consecutive runs never overlap.
     */
    private final ExecutorService executor = ExecutorUtils.createSingleThreadExecutor("online_config_sync");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnlineConfigSyncCallback callback;
    /**
     * Volatile so that isCompleted and getRunCount see fresh values from other threads.
     */
    private volatile boolean running;
    private volatile boolean completed;
    private volatile int runCount;

    OnlineConfigSyncTask(Callable<BooleanPair> fetch) {
        this.fetch = fetch;
    }

    void setCallback(OnlineConfigSyncCallback callback) {
        this.callback = callback;
    }

    /** Starts a fetch unless one is running or one has succeeded. */
    synchronized void start() {
        if (running || completed) {
            return;
        }
        running = true;
        // Called on the caller's thread before the fetch is queued; a null callback throws here.
        callback.onStart();
        executor.execute(this::run);
    }

    /** Forgets the last fetch, so that start() fetches again. */
    synchronized void reset() {
        completed = false;
        runCount = 0;
    }

    boolean isCompleted() {
        return completed;
    }

    int getRunCount() {
        return runCount;
    }

    private void run() {
        // Counts this attempt from 1; reset() sets it back to 0.
        runCount++;
        BooleanPair result = null;
        try {
            result = fetch.call();
        } catch (Exception e) {
            OnlineConfigHelper.logMessage("online config fetch error: " + e);
        }
        // A null result (the fetch threw) and a false first both count as a miss.
        if (result != null && result.first) {
            synchronized (this) {
                completed = true;
                running = false;
            }
            callback.onSuccess(result);
        } else if (runCount < MAX_RUNS) {
            callback.onRetry(runCount);
            // The pause grows linearly: 3000 ms after run 1 and 6000 ms after run 2. The Handler
            // only times the pause, and the run itself goes back to the executor. running stays
            // true meanwhile, so start() does nothing during the wait.
            handler.postDelayed(() -> executor.execute(this::run), RETRY_DELAY_MS * runCount);
        } else {
            synchronized (this) {
                running = false;
            }
            callback.onFailure();
        }
    }
}
