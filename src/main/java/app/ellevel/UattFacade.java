/*
 * Static entry points that forward to the config manager singleton. Call setSupportUatt and
 * registerCallback before start's delayed fetch begins.
 */
package app.ellevel;

public class UattFacade {

    public static void start() {
        UattConfigManager.getInstance().requestConfig();
    }

    public static void setSupportUatt(boolean isSupportUatt) {
        UattConfigManager.getInstance().setSupportUatt(isSupportUatt);
    }

    public static String getUattConfig() {
        return UattConfigManager.getInstance().getUattConfig();
    }

    public static void registerCallback(ConfigCallback callback) {
        UattConfigManager.getInstance().registerCallback(callback);
    }
}
