/*
 * Holds the online parameters and AB experiment values in memory and mirrors them in
 * SharedPreferences, with the JSON payloads stored encrypted under a prefix through saveSp and
 * readSp. Readers such as getOnlineValue and getOnlineParams parse the stored scene JSON and AB
 * JSON into parsedConfig and abConfig on first use, when parsedConfig is still null. applyCache
 * and saveUnappliedConfig write new payloads and parse them at once. Every parse ends by pushing
 * the merged map to OnlineParamsNotifier. A server timestamp, paired with the elapsedRealtime
 * reading taken when it arrived, lets getCurrentServerTime extrapolate server time independently
 * of the device wall clock.
 */
package Ssl;

import static Ssl.OnlineConfigHelper.logMessage;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.common.common.ActivityStack;
import com.common.common.utils.AppVersionUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import codec.StringDecoder;
import eventfilter.EventFilterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class OnlineConfigCache {

    // ========= 缓存存储键名 =========
    private static final String serverTimeKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * These keys live in the preferences file named by ActivityStack.getSpFileName(), while the
     * config payloads and the request hash go to the "onlineSp2" file.
     */
    private static final String elapsedTimeKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String requestVersionKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    // ========= 时间相关缓存 =========
    private Long serverTime;              // 服务器返回的时间戳（毫秒）
    /**
     * Both time fields are boxed so that null means not yet read; getServerTime and
     * loadElapsedTime load from preferences only on null, while clearTimes sets 0, which
     * getCurrentServerTime treats as having no valid time.
     */
    private Long localElapsedTime;        // 保存服务器时间时的开机时长（毫秒）

    // ========= AB 实验配置缓存 =========
    private ConcurrentHashMap<String, String> abConfig; // AB 缓存
    /**
     * Rebuilt together with abConfig in parseAbConfig, in the JSON object's key order. Retry
     * counters are added only to abConfig, so this list holds just the event names that
     * flushEventCallbacks iterates.
     */
    private List<String> abKeys = new ArrayList<>(4); // 按顺序保存 AB 配置中的 key

    //==========云控参数本地缓存的请求版本号================================================
    private String reqVersion;

    // ========= 在线参数最终解析出来的配置 =========
    private ConcurrentHashMap<String, String> parsedConfig; // 可判断是否已加载

    // ========= 请求 hash 缓存 =========
    private String requestHash;
    /**
     * Set only by markLoaded and not reset in this class; volatile so a thread polling isLoaded
     * sees the write made from the sync callback.
     */
    private volatile boolean loaded = false;//通知在线参数是否拿到

    /**
     * 清除时间缓存
     */
    public void clearTimes() {
        // Zero rather than null keeps the fields marked as loaded, so getServerTime returns 0
        // without rereading preferences and getCurrentServerTime reports no valid time.
        serverTime = 0L;
        localElapsedTime = 0L;
        SharedPreferencesUtil.getInstance().setLongWithTag(ActivityStack.getSpFileName(), serverTimeKey, 0L);
        SharedPreferencesUtil.getInstance().setLongWithTag(ActivityStack.getSpFileName(), elapsedTimeKey, 0L);
    }

    /**
     * 设置并保存 requestHash（本地持久化）
     */
    public void setRequestHash(String hash) {
        // Written directly rather than through saveSp, so loadCachedRequestHash reads it back
        // without decryption.
        requestHash = hash;
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", "REQUEST_HASH_KEY", hash);
    }

    /**
     * 保存 AB 参数（服务器下发）
     */
    public void saveAbJson(JsonObject abJson) {
        // A null object stores an empty string, which parseAbConfig later treats as having no AB
        // config, clearing both AB collections.
        if (abJson != null) {
            logMessage(abJson + "");
            saveSp("onlineJsonAb", abJson.toString());
        } else {
            saveSp("onlineJsonAb", "");
        }
    }

    /**
     * 是否已加载完成
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 获取某个在线配置项的值
     */
    public String getOnlineValue(String key) {
        String result = "";
        try {
            // 如果未解析，先加载解析
            if (parsedConfig == null) {
                parseOnlineConfig(
                        readSp("onlineJson2"),
                        readSp("onlineJsonAb")
                );
            }
            if (parsedConfig.containsKey(key)) {
                result = parsedConfig.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取 requestHash
     */
    public String getRequestHash() {
        return requestHash;
    }

    /**
     * 获取某个事件的重试次数
     */
    public int getRetryCount(String event) {
        String key = event + "_RETRY_COUNT";
        String countStr = abConfig.get(key);
        // A missing counter reads as 0. Otherwise the value is the decimal string written by
        // setRetryCount or triggerCallback, so "2" gives 2.
        return countStr != null ? Integer.parseInt(countStr) : 0;
    }

    /**
     * 加载本地缓存的 requestHash
     */
    public void loadCachedRequestHash() {
        String hash = SharedPreferencesUtil.getInstance()
                .getStringWithTag("onlineSp2", "REQUEST_HASH_KEY", "");
        // An empty stored value leaves any hash already in memory untouched.
        if (!TextUtils.isEmpty(hash)) {
            requestHash = hash;
            logMessage("getCachedRequestHash hashValue:" + requestHash);
        }
    }

    /**
     * 设置某事件的重试次数
     */
    public void setRetryCount(String event, String count) {
        String key = event + "_RETRY_COUNT";
        // Only the in-memory map changes; the counter reaches storage only if a later
        // removeAbConfig with isUpload true serializes abConfig.
        abConfig.put(key, count);
    }

    /**
     * 获取所有 abKeys
     */
    public List<String> getAbKeys() {
        // Returns the live list, not a copy, so parseAbConfig and removeAbConfig change what the
        // caller holds.
        return abKeys;
    }

    /**
     * 设置并保存 serverTime
     */
    public void setServerTime(JsonElement timeElement) {
        if (timeElement != null) {
            serverTime = timeElement.getAsLong();
            // The elapsed-realtime reading is taken when the server time is stored, pairing the
            // two for getCurrentServerTime. A null element changes nothing.
            localElapsedTime = android.os.SystemClock.elapsedRealtime();
            SharedPreferencesUtil.getInstance()
                    .setLongWithTag(ActivityStack.getSpFileName(), serverTimeKey, serverTime);
            SharedPreferencesUtil.getInstance()
                    .setLongWithTag(ActivityStack.getSpFileName(), elapsedTimeKey, localElapsedTime);
        }
    }

    /**
     * 获取按开机时长推算的当前服务器时间（毫秒），无效时返回 0
     */
    public long getCurrentServerTime() {
        long serverTime = getServerTime();
        if (serverTime == 0L) {
            return 0L;
        }
        long nowTime = android.os.SystemClock.elapsedRealtime();
        long fetchTime = loadElapsedTime();
        // elapsedRealtime restarts at boot, so a stored reading larger than now comes from before
        // a reboot and the pair is discarded.
        if (fetchTime == 0L || fetchTime > nowTime) {
            clearTimes();
            return 0L;
        } else {
            // Example: serverTime 1,000,000 fetched at elapsed 50,000 and read at elapsed 80,000
            // gives 1,030,000.
            return serverTime + nowTime - fetchTime;
        }
    }

    /**
     * 获取 AB 配置缓存
     */
    public Map<String, String> getAbConfig() {
        // Live map; OnlineConfigRequester.triggerCallback writes retry markers into it directly.
        return abConfig;
    }

    /**
     * 删除某个 AB 配置，并根据 isUpload 保存
     */
    public void removeAbConfig(String key, boolean isUpload) {
        abConfig.remove(key);
        abKeys.remove(key);
        // Drops the event value, its list entry and its retry counter. With isUpload the remaining
        // map, other events' counters included, is saved over "onlineJsonAb" so the removal
        // survives a restart; without it only memory changes.
        abConfig.remove(key + "_RETRY_COUNT");

        if (isUpload) {
            String jsonTree = new Gson().toJsonTree(abConfig).getAsJsonObject().toString();
            saveSp("onlineJsonAb", jsonTree);
        }
    }

    /**
     * 应用请求缓存
     */
    public void applyCache(Context context, JsonObject abJson) {
        String cacheParams = readSp("onlineJson2");
        try {
            JsonParser parser = new JsonParser();
            // If the stored payload does not parse to a JSON object, the parse or cast throws, the
            // catch only logs, and neither payload is saved nor parsed again.
            JsonObject jo = (JsonObject) parser.parse(cacheParams);
            String curVersion = AppVersionUtils.getInstance().getVersionName(context);
            // The current app version name is stored under "_cur_req_ver", and after parsing it
            // also appears in parsedConfig as an ordinary key.
            jo.addProperty("_cur_req_ver", curVersion);
            cacheParams = jo.toString();
            // The AB JSON is saved before the scene payload, and both are parsed in a single
            // parseOnlineConfig call, so listeners get one notification.
            saveAbJson(abJson);
            saveSp("onlineJson2", cacheParams);
            parseOnlineConfig(cacheParams, abJson == null ? "" : abJson.toString());
            logMessage("请求缓存生效中，缓存参数配置 = " + cacheParams);
        } catch (Exception e) {
            logMessage("请求缓存生效中，本地配置合并版本号失败, exception:" + e.getMessage());
        }
    }

    /**
     * 保存不生效的请求返回数据
     */
    public void saveUnappliedConfig(Context context, JsonObject sceneConfig, JsonObject abJson) {
        String curVersion = AppVersionUtils.getInstance().getVersionName(context);
        // Adds the version property to the caller's own sceneConfig, which must be non-null
        // because, unlike in applyCache, nothing here catches exceptions.
        sceneConfig.addProperty("_cur_req_ver", curVersion);
        String finalJson = sceneConfig.toString();

        saveAbJson(abJson);
        saveSp("onlineJson2", finalJson);
        parseOnlineConfig(finalJson, abJson == null ? "" : abJson.toString());
        logMessage("请求缓存不生效，保存下发的参数配置");
    }

    /**
     * 获取最终解析后的在线参数（自动解析）
     */
    public HashMap<String, String> getOnlineParams() {
        String jsonParam = "";
        String abJson = "";
        if (parsedConfig == null) {
            jsonParam = readSp("onlineJson2");
            abJson = readSp("onlineJsonAb");
            parseOnlineConfig(jsonParam, abJson);
        }
        // A HashMap copy, so callers can change it without touching parsedConfig.
        return new HashMap<>(parsedConfig);
    }

    /**
     * 标记配置已加载完成
     */
    public void markLoaded() {
        loaded = true;
        logMessage("通知在线参数已经拿到, 结果:true");
    }

    /**
     * 获取当前记录的请求版本号
     */
    public String getReqVersion() {
        if (reqVersion == null) {
            reqVersion = SharedPreferencesUtil.getInstance()
                    .getStringWithTag(ActivityStack.getSpFileName(), requestVersionKey, "");
        }
        // An empty string, stored or defaulted, is reported as null; once read, the field caches
        // it and preferences are not read again.
        return TextUtils.isEmpty(reqVersion) ? null : reqVersion;
    }

    /**
     * 设置新的请求版本号
     */
    public void setReqVersion(JsonElement jsonElement) {
        if (jsonElement != null) {
            String newVersion = jsonElement.getAsString();
            // Kept in memory and persisted together, so getReqVersion returns it after a restart
            // as well.
            if (newVersion != null) {
                reqVersion = newVersion;
                SharedPreferencesUtil.getInstance()
                        .setStringWithTag(ActivityStack.getSpFileName(), requestVersionKey, reqVersion);
            }
        }
    }

    /**
     * 读取某个 key 的缓存参数并解密（从指定 SharedPreferences 文件）
     */
    private static String readSp(String key) {
        String rawValue = SharedPreferencesUtil.getInstance()
                .getStringWithTag("onlineSp2", key, "");
        // Values without the crypt prefix come back as stored, so an absent key yields the empty
        // default.
        return OnlineConfigHelper.decryptWithPrefix(rawValue);
    }

    /**
     * 保存某个 key 的配置数据（带前缀加密存储）
     */
    private void saveSp(String key, String value) {
        // Every payload, including the empty string from saveAbJson, is encrypted and prefixed
        // before storing.
        String encoded = OnlineConfigHelper.encodeWithPrefix(value);
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", key, encoded);
    }

    /**
     * 加载本地客户端开机时间（elapsedRealtime）缓存
     */
    private long loadElapsedTime() {
        if (localElapsedTime == null) {
            localElapsedTime = SharedPreferencesUtil.getInstance()
                    .getLongWithTag(ActivityStack.getSpFileName(), elapsedTimeKey, 0L);
        }
        return localElapsedTime;
    }

    /**
     * 获取服务器时间戳
     */
    public long getServerTime() {
        if (serverTime == null) {
            serverTime = SharedPreferencesUtil.getInstance()
                    .getLongWithTag(ActivityStack.getSpFileName(), serverTimeKey, 0L);
        }
        return serverTime;
    }

    /**
     * 解析 AB 实验参数 JSON 字符串
     */
    private void parseAbConfig(String abJson) {
        try {
            if (!TextUtils.isEmpty(abJson)) {
                // getAsJsonObject throws for a non-object, which lands in the catch.
                JsonObject abObject = new JsonParser().parse(abJson).getAsJsonObject();
                if (abObject != null) {
                    // A fresh map replaces the old one, so a map obtained earlier from getAbConfig
                    // keeps its old entries, while abKeys is the same list cleared in place.
                    abConfig = new ConcurrentHashMap<>(4);
                    abKeys.clear();
                    for (String key : abObject.keySet()) {
                        abKeys.add(key);
                        // getAsString throws for an object or array value, which aborts the loop
                        // and falls through to clearing both collections.
                        abConfig.put(key, abObject.get(key).getAsString());
                    }
                    logMessage(abConfig.toString());
                    return;
                }
            }
        } catch (Exception e) {
            logMessage("解析AB配置出现异常");
        }
        // Reached on empty input or any parse failure; the collections are emptied rather than
        // replaced, and abConfig stays null if it was never parsed.
        if (abConfig != null) {
            abConfig.clear();
        }
        if (abKeys != null) {
            abKeys.clear();
        }
    }

    /**
     * 解析场景配置 + AB 配置，合并成 parsedConfig
     */
    private void parseOnlineConfig(String jsonParam, String abJson) {
        // Creating the map first leaves parsedConfig non-null after any call, so lazy readers do
        // not parse again even when storage is empty.
        if (parsedConfig == null) {
            parsedConfig = new ConcurrentHashMap<>();
        }
        // An empty or "{}" scene payload keeps the previous entries instead of clearing them.
        if (!TextUtils.isEmpty(jsonParam) && !"{}".equals(jsonParam)) {
            try {
                JsonObject sceneObject = (JsonObject) new JsonParser().parse(jsonParam);
                parsedConfig.clear();
                for (String key : sceneObject.keySet()) {
                    String value;
                    JsonElement element = sceneObject.get(key);
                    // Objects and arrays are stored as JSON text, so {"a":[1,2]} gives a ->
                    // "[1,2]"; a JSON null is a JsonNull, not a primitive, and becomes the text
                    // "null".
                    if (element == null || !element.isJsonPrimitive()) {
                        value = element != null ? element.toString() : "";
                    } else {
                        value = element.getAsString();
                    }
                    if (value != null && key != null) {
                        parsedConfig.put(key, value);
                    }
                }
                // The "nds_event_filter" element is passed on even when absent, in which case it
                // is null.
                EventFilterManager.getInstance().updateFilter(sceneObject.get("nds_event_filter"));
            } catch (Exception e) {
                // A malformed payload empties the scene map entirely.
                parsedConfig.clear();
            }
        }
        // AB parsing and the notification run even when the scene payload was skipped.
        parseAbConfig(abJson);
        OnlineParamsNotifier.notifyParams(parsedConfig);
    }
}
