/*
 * Keeps the set of ConfigSuccessListener objects and writes each stage of an online config fetch
 * to the log. Only onResult reaches the listeners, and it passes the result code to each one in
 * the order they were added.
 */
package Ssl;

import configlistener.ConfigSuccessListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The online config's listeners, and the log of each fetch's course.
 */
class ListenerManager {

    /**
     * Copy-on-write, so onResult can loop over the listeners while another thread adds or removes
     * one; the loop sees the list as it was when it began.
     */
    private final CopyOnWriteArrayList<ConfigSuccessListener> listeners = new CopyOnWriteArrayList<>();

    public void addConfigSuccessListener(ConfigSuccessListener listener) {
        // Null is ignored, and a listener already present (by equals) is not added again, so each
        // listener is called once per result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConfigSuccessListener(ConfigSuccessListener listener) {
        listeners.remove(listener);
    }

    public void clear() {
        listeners.clear();
    }

    public void onRequestCreated(String uuid) {
        OnlineConfigHelper.logMessage("online config request " + uuid);
    }

    public void onRunCount(int runCount) {
        OnlineConfigHelper.logMessage("online config fetched on run " + runCount);
    }

    public void onStart() {
        OnlineConfigHelper.logMessage("online config fetch started");
    }

    public void onResult(int result) {
        OnlineConfigHelper.logMessage("online config result " + result);
        for (ConfigSuccessListener listener : listeners) {
            listener.onResult(result);
        }
    }

    public void onFailure() {
        OnlineConfigHelper.logMessage("online config fetch failed");
    }
}
