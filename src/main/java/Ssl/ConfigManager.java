/*
 * Single entry point for online config parameters, wiring a cache, a listener registry and a
 * requester that fills the cache and notifies listeners. Reads go straight to the cache, while
 * fetches, key callbacks and request resets go through the requester.
 */
package Ssl;

import configlistener.ConfigSuccessListener;
import com.common.common.ActivityStack;
import com.common.common.utils.LogUtils;

import java.util.HashMap;

/**
 * 在线参数的管理类
 */
public class ConfigManager {

    private final OnlineConfigRequester fetcher;
    private final OnlineConfigCache configStore;
    private final ListenerManager listeners;

    /**
     * Volatile so other threads see a fully built manager once the field is non-null under the
     * double-checked locking in getInstance.
     */
    private static volatile ConfigManager instance;

    /**
     * The cache and listeners must exist before the requester, which receives both; the saved
     * request hash is loaded first so it is in place before any fetch starts.
     */
    private ConfigManager() {
        configStore = new OnlineConfigCache();
        listeners = new ListenerManager();

        configStore.loadCachedRequestHash();

        fetcher = new OnlineConfigRequester(ActivityStack.getContext(), configStore, listeners);
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置在线参数配置成功的回调，记得在不使用的时候移除
     */
    public void addConfigSuccessListener(ConfigSuccessListener configSuccessListener) {
        listeners.addConfigSuccessListener(configSuccessListener);
    }

    public String getConfigVersion6() {
        return configStore.getRequestHash();
    }

    public long getLastFetchTime6() {
        return configStore.getCurrentServerTime();
    }

    public HashMap<String, String> getMergedConfig6() {
        HashMap<String, String> mergedConfig = configStore.getOnlineParams();
        if (LogUtils.isLogEnabled()) {
            OnlineConfigHelper
                    .logMessage("Get merged all online config params = " + mergedConfig.toString().replace("\n", ""));
        }

        return mergedConfig;
    }

    public void fetchConfig6() {
        fetcher.startSync();
    }

    public String getConfigSource6() {
        return configStore.getReqVersion();
    }

    /**
     * Each read also asks the requester to fire that key's callback, so a plain lookup has that
     * side effect too.
     */
    public String getConfigValue6(String configKey) {
        String onlineValue = configStore.getOnlineValue(configKey);
        fetcher.triggerCallback(configKey);

        if (LogUtils.isLogEnabled()) {
            OnlineConfigHelper.logMessage("" + configKey + ", value:" + onlineValue);
        }

        return onlineValue;
    }

    public boolean isEnabled6() {
        return configStore.isLoaded();
    }

    /**
     * Only removes registered listeners; cached config values are left as they are.
     */
    public void refresh() {
        listeners.clear();
    }

    public void removeConfigSuccessListener(ConfigSuccessListener configSuccessListener) {
        listeners.removeConfigSuccessListener(configSuccessListener);
    }

    public void requestConfig() {
        fetcher.startSync();
    }

    public boolean applySwitch6(boolean forced) {
        return fetcher.resetRequest(forced);
    }
}
