/*
 * AppConfig is queried on every call with true passed as the default, so nothing is cached here.
 */
package flags;

import com.common.common.AppConfig;

/**
 * Switches of the shell's features (build settings).
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Whether requests may carry the device id (DEVICE_ID_ENABLED, on by default). */
    public static boolean isDeviceIdEnabled() {
        return AppConfig.getBoolean("DEVICE_ID_ENABLED", true);
    }
}
