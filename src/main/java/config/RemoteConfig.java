/*
 * Static pass-throughs to the ConfigManager singleton: getString reads one key through
 * getConfigValue6, and refresh calls applySwitch6 with true, so no value is cached here.
 */
package config;

import Ssl.ConfigManager;

/**
 * The online config as the app's parts read it.
 */
public final class RemoteConfig {

    private RemoteConfig() {
    }

    public static String getString(String key) {
        return ConfigManager.getInstance().getConfigValue6(key);
    }

    /** Fetches the online config again, with the params as they are now. */
    public static void refresh() {
        ConfigManager.getInstance().applySwitch6(true);
    }
}
