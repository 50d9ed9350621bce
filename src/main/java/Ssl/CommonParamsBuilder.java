/*
 * Builds the shared parameter map sent with online-config requests, combining device, install,
 * channel, locale and app identifiers with user-set attributes and a parsed uatt config. The first
 * successful call fills and caches the map. Later calls return that same instance after adding the
 * cache code and current user attributes, so changes pile up on it until clearCache drops it.
 * Sources are merged in a fixed order, so user attributes overwrite built-in keys and uatt entries
 * overwrite both.
 */
package Ssl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import flags.FeatureFlags;
import attribute.UserAttributeStore;
import app.ellevel.UattFacade;
import com.common.common.ActivityStack;
import com.common.common.AppType;
import com.common.common.KeyboardUtils;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LaunchStatistics;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.UnionIdUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class CommonParamsBuilder {

    /**
     * Built once and reused; null means the next buildParams call rebuilds from scratch.
     */
    private Map<String, Object> paramCache;

    /**
     * True when fewer than two days have passed since first play, so day 0 and day 1 count as new
     * and day 2 does not.
     */
    private boolean isNewUser() {
        return LaunchStatistics.getInstance()
                .getDaysSinceFirstPlay(ActivityStack.getContext()) < 2;
    }

    /**
     * Makes the next buildParams call gather every value again instead of returning the cached
     * map.
     */
    public void clearCache() {
        paramCache = null;
    }

    /**
     * The cached map is returned by reference, so a cache_code put here stays in it for later
     * calls that pass null. If building throws, the stack trace is printed and whatever was built
     * is returned. That is null when the failure comes before the map is created; otherwise it is
     * a partly filled map that is also kept as the cache.
     */
    public Map<String, Object> buildParams(Context context, String cacheCode) {
        Map<String, Object> map = paramCache;
        if (map != null) {
            if (cacheCode != null) {
                map.put("cache_code", cacheCode);
            }
            map.putAll(UserAttributeStore.getAttributes());
            return map;
        }
        try {
            String sdkId = ActivityStack.getSdkId();
            String appVersion = ActivityStack.getAppVersion(context);
            String clientId = ActivityStack.getClientId();
            // SDK builds report the Umeng app key in place of the SDK id.
            if (AppType.SDK.equals(ActivityStack.getAppType())) {
                sdkId = UnionIdUtils.getUmengAppKey(ActivityStack.getContext());
            }
            // Install time is rendered in China Standard Time whatever the device zone, so epoch
            // millis 0 becomes 1970-01-01 08:00:00.
            TimeZone instance = TimeZone.getTimeZone("Asia/Shanghai");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long installTime = ActivityStack.getInstallTime();
            simpleDateFormat.setTimeZone(instance);
            String format = simpleDateFormat.format(new Date(installTime));
            // Any non-zero debug flag counts as debug; is_test is only added when true and is
            // never sent as false.
            boolean isDebug = KeyboardUtils.getAppDebugStatic() != 0;
            paramCache = new HashMap<>();
            paramCache.put("_pkg", ActivityStack.getPackageName(context));
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) {
                manufacturer = "UNKNOWN";
            }
            paramCache.put("_manufacturer", manufacturer);
            String brand = Build.BRAND;
            if (brand == null) {
                brand = "UNKNOWN";
            }
            paramCache.put("_brand", brand);
            paramCache.put("zone", ActivityStack.getZone(context));
            paramCache.put("", KeyboardUtils.getAdzConfigAppId());
            String model = Build.MODEL;
            paramCache.put("_dev_model", model != null ? model : "UNKNOWN");
            paramCache.put("_inst_time", format);
            paramCache.put("", KeyboardUtils.getInstallVersion(context));
            paramCache.put("", ActivityStack.getSdkChannel());
            paramCache.put("_os_version", Build.VERSION.SDK_INT);
            paramCache.put("", ChannelUtil.getInstance().getCachedFirstChannel());
            paramCache.put("", ChannelUtil.getInstance().getAppChannel());
            paramCache.put("_chnl_country", ChannelUtil.getInstance().getRegion());
            paramCache.put("", ChannelUtil.getInstance().getChannelType());
            paramCache.put("", ChannelUtil.getInstance().getChannelIdString());
            paramCache.put("", sdkId);
            paramCache.put("_dev_id", FeatureFlags.isDeviceIdEnabled()
                    ? ActivityStack.getDeviceId(false) : "");
            paramCache.put("", clientId);
            paramCache.put("lang", LocaleUtils.getInstance().getLanguage(context));
            paramCache.put("_app_version", appVersion);
            paramCache.put("is_new", isNewUser());
            paramCache.put("_region", DevicesUtils.getRegion(context));
            paramCache.put("client_callback", true);
            if (cacheCode != null) {
                paramCache.put("cache_code", cacheCode);
            }
            if (isDebug) {
                paramCache.put("is_test", true);
            }
            if (AppType.SDK.equals(ActivityStack.getAppType())) {
                paramCache.put("proxy", "1");
            }
            if (!TextUtils.isEmpty(UnionIdUtils.getCompanyName())) {
                paramCache.put("_company_name", UnionIdUtils.getCompanyName());
            }
            paramCache.put("", 1.2d);
            Map<String, Object> attributes = UserAttributeStore.getAttributes();
            if (attributes == null) {
                OnlineConfigHelper.logMessage("注意，用户设置的用户属性获取不到");
            } else {
                OnlineConfigHelper.logMessage("用户设置的用户属性为 = " + attributes.toString());
                for (String next : attributes.keySet()) {
                    paramCache.put(next, attributes.get(next));
                }
            }
            Map<String, Object> parsedUattMap = OnlineConfigHelper.parseJsonToMap(UattFacade.getUattConfig());
            if (parsedUattMap == null || parsedUattMap.isEmpty()) {
                OnlineConfigHelper.logMessage("注意，uatt属性获取不到");
            } else {
                paramCache.putAll(parsedUattMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramCache;
    }
}
