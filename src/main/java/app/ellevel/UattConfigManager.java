/*
 * Fetches a configuration from a remote endpoint and stores it in shared preferences. It fetches
 * only when nothing is cached or the app version has changed. requestConfig waits 15 s on the main
 * looper, then startWhenEnabled restores this version's attempt counter and starts a fixed-delay
 * schedule whose RefreshTask calls sendRequest. Responses are decrypted and checked on a cached
 * worker in parseConfig. A valid one goes to saveConfig and stops the schedule, while errors and
 * invalid replies go to retryRequest. That method counts attempts, restarts the schedule when the
 * remote interval changes and stops it after maxRequestCount. requestCount, scheduler and
 * configReceived are shared across these threads.
 */
package app.ellevel;

import config.RemoteConfig;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.common.common.ActivityStack;
import com.common.common.AppConfig;
import com.common.common.HostConstants;
import com.common.common.utils.AppVersionUtils;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.CryptUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LaunchStatistics;
import com.common.common.utils.LogUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.TextHelper;
import com.common.common.workmanager.ExecutorUtils;
import com.common.common.workmanager.NamedRunnable;
import com.common.route.UserGameHelperRoute;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import codec.StringDecoder;

class UattConfigManager {

    private static final String TAG = "UattConfigAgent";

    private static final String encryptKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Registered listeners; a synchronized Vector because registration and delivery can run on
     * different threads. It is emptied after the one successful delivery.
     */
    private final Vector<ConfigCallback> callbacks = new Vector<>(2);

    /**
     * Executor currently running RefreshTask; null once cancelled, and replaced with a new one on
     * each reschedule.
     */
    private ScheduledExecutorService scheduler;

    //刷新间隔时间
    private int intervalSeconds = 10;
    /**
     * Attempt limit for this session; retryRequest overwrites it from the remote "uatt_count"
     * value each time it runs.
     */
    private int maxRequestCount = 15;

    /**
     * Starts at 1 because the first send is attempt one; retryRequest increments before comparing,
     * so with a limit of 15 the schedule stops when the count reaches 16.
     */
    private int requestCount = 1;
    /**
     * Attempts made in earlier launches of this app version, loaded in startWhenEnabled and added
     * to requestCount for total_request_num.
     */
    private int totalCount = 0;

    private RefreshTask refreshTask;

    //标志位
    private volatile boolean configReceived = false;

    /**
     * Read from AppConfig "GAME_UATT_ENABLE"; either this or supportUatt lets startWhenEnabled
     * begin requesting.
     */
    private final boolean uattEnabled;//uatt开关 配置接口

    /**
     * Current app version name; it suffixes the attempt-counter key and is saved as
     * "uatt_req_version" after success.
     */
    private final String requestVersion;

    /**
     * Version saved at the last successful fetch; saveConfig deletes the counter stored under this
     * version.
     */
    private final String savedVersion;//保存版本

    /**
     * Fixed for the process lifetime; when true, requestConfig refetches even if a config is
     * cached.
     */
    private final boolean versionChanged;//版本变化

    /**
     * Set in requestConfig; when true, saveConfig skips the UserGameHelperRoute callback.
     */
    private boolean cachedConfigPresent; //缓存配置存在

    //是否支持uatt,
    private boolean supportUatt;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final UattConfigManager instance = new UattConfigManager();
    }

    private UattConfigManager() {
        uattEnabled = AppConfig.getBoolean( "GAME_UATT_ENABLE", false);
        requestVersion =  AppVersionUtils.getInstance().getVersionName(ActivityStack.getContext());
        savedVersion = SharedPreferencesUtil.getInstance().getString("uatt_req_version","");
        versionChanged = !savedVersion.equals(requestVersion);
    }

    private class RefreshTask implements Runnable {

        @Override
        public void run() {
            sendRequest();
        }
    }

    /**
     * Called from the Volley error path, the parse worker and sendRequest's catch, so it is
     * synchronized. When the interval is unchanged, nothing is rescheduled and the existing
     * schedule simply fires again. For example, a remote interval of 30 against the current 10
     * shuts the old executor and starts one that first fires 30 s later.
     */
    private synchronized void retryRequest() {
        requestCount = requestCount + 1;
        if (requestCount <= maxRequestCount) {
            if (updateIntervalConfig()) {
                cancelRequests();
                scheduleRequests(true);
            }
        } else {
            cancelRequests();
        }
    }

    private void onRequestError(VolleyError error) {
        LogUtils.d(TAG, "" + error);
        retryRequest();
    }

    /**
     * Builds the plain JSON (app id, device id, first-open time, total count), then sends it only
     * as TextHelper.encode output plus a TextHelper.sign signature of the same plain string,
     * wrapped as {encodeData, sign}.
     */
    private String buildRequestBody(int totalRequestCount) throws Exception {

        JSONObject parObject = new JSONObject();
        parObject.put("", ActivityStack.getAppId())
                .put("_dev_id", DevicesUtils.getDeviceId())
                .put("_fst_open_time", LaunchStatistics.getFirstPlayTime(ActivityStack.getContext()))
                .put("total_request_num", totalRequestCount);

        String parString = parObject.toString();
        LogUtils.d(TAG, "request params: " + parString);

        String encodeData = TextHelper.encode(parString);
        String sign = TextHelper.sign(parString);

        JSONObject reqJson = new JSONObject();
        reqJson.put("encodeData", encodeData)
                .put("sign", sign);

        return reqJson.toString();
    }

    private void sendRequest() {
        try {
            // For example, 20 attempts saved from earlier launches plus requestCount 3 sends
            // total_request_num 23.
            int totalRequestCount = totalCount + requestCount;
            LogUtils.d(TAG, requestCount + " ,请求总次数为：" + totalRequestCount);
            // Success is routed to onConfigResponse and any Volley failure to onRequestError,
            // which counts as a failed attempt.
            VolleySingleton.getInstance(ActivityStack.getContext()).addToRequestQueue(new JsonRequest<String>(Request.Method.POST, "https://api.example:8638/UattServ/getUatt", buildRequestBody(totalRequestCount), this::onConfigResponse, this::onRequestError) {
                @Override
                public String getBizName() {
                    return HostConstants.ATTRIBUTION.getBizName();
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String parsed;
                    try {
                        parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    } catch (Exception e) {
                        return Response.error(new ParseError(e));
                    }
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                protected boolean useFrameworkEncryption() {
                    return true;
                }
            });

            // The total is stored when the request is queued, not when it completes, so the next
            // launch of this version continues counting from here.
            SharedPreferencesUtil.getInstance().setInt("uatt_total_count" + requestVersion, totalRequestCount);
        } catch (Exception e) {
            LogUtils.d(TAG, "requestService error: " + e.getMessage());
            retryRequest();
        }
    }

    /**
     * 接口更新间隔配置重试时间以及最大重试次数
     */
    private boolean updateIntervalConfig() {
        // Reads the remote values with 10 s and 15 passed as defaults; the limit is always
        // updated, but true is returned only when the interval differs from the current one.
        int newInterval = CommonUtils.toInt(RemoteConfig.getString("uatt_interval"), 10);
        maxRequestCount = CommonUtils.toInt(RemoteConfig.getString("uatt_count"), 15);
        LogUtils.d(TAG, newInterval + ", 请求最大次数：" + maxRequestCount);
        if (newInterval != intervalSeconds) {
            intervalSeconds = newInterval;
            return true;
        }
        return false;
    }

    /**
     * The first request fires immediately (delay 0), continuing the saved attempt count for this
     * version.
     */
    private void startWhenEnabled() {
        if (uattEnabled || supportUatt) {
            totalCount = SharedPreferencesUtil.getInstance().getInt("uatt_total_count" + requestVersion, 0);
            scheduleRequests(false);
        } else {
            LogUtils.d(TAG, "not support uatt, stop!");
        }
    }

    private void onConfigResponse(String response) {
        LogUtils.d(TAG, "配置请求成功");
        parseConfig(response);
    }

    private void parseConfig(final String config) {
        // A response arriving after success only stops the schedule and is not parsed again.
        if (configReceived) {
            cancelRequests();
            return;
        }
        ExecutorUtils.executeCached(new NamedRunnable("uatt_config_result") {
            @Override
            protected void execute() {
                try {
                    // Decryption and JSON parsing run off the calling thread; any exception is
                    // treated like an invalid reply and retried.
                    String decodeData = CryptUtil.decrypt(config,
                            StringDecoder.decode(new byte[]{}, new byte[]{}),
                            "0000000000000000");
                    LogUtils.d(TAG, "解析前数据： " + decodeData);
                    JSONObject respJson = new JSONObject(decodeData);
                    // Success requires code "0000" and a non-empty "data" object; any other reply
                    // falls through to retryRequest.
                    if ("0000".equals(respJson.optString("code"))) {
                        JSONObject dataJson = respJson.optJSONObject("data");
                        if (dataJson != null && dataJson.length() > 0) {
                            // Set before saving so that responses still in flight take the early
                            // exit at the top of parseConfig.
                            configReceived = true;
                            saveConfig(dataJson);
                            cancelRequests();
                            return;
                        }
                    }
                    retryRequest();
                } catch (Exception e) {
                    LogUtils.d(TAG, "");
                    retryRequest();
                }
            }
        });
    }

    /**
     * Persists the data object, marks this version as fetched and drops the previous version's
     * counter. It calls the route only when no config was cached before this fetch, then delivers
     * to listeners and refreshes RemoteConfig.
     */
    private void saveConfig(JSONObject data) {
        String config = data.toString();
        SharedPreferencesUtil.getInstance().setString("UATT_CONFIG", config);
        SharedPreferencesUtil.getInstance().setString("uatt_req_version", requestVersion);
        SharedPreferencesUtil.getInstance().removeSharePrefParam("uatt_total_count" + savedVersion);
        if (!cachedConfigPresent){
            UserGameHelperRoute.getInstance().uattCallback(config);
        }
        // Iterates over a copy so that a listener registering during delivery does not break the
        // loop; clearing afterwards makes each listener fire once.
        ArrayList<ConfigCallback> listeners = new ArrayList<>(callbacks);
        LogUtils.d(TAG, "");
        for (ConfigCallback listener : listeners) {
            listener.result(config);
        }
        callbacks.clear();

        RemoteConfig.refresh();
    }

    /**
     * Each call creates a new executor, so callers cancel the previous one first (retryRequest
     * does). With fixed delay, the next run starts intervalSeconds after the previous run ends;
     * since sendRequest only queues, that is about every 10 s by default.
     */
    private void scheduleRequests(boolean delayed) {
        int initialDelay = delayed ? intervalSeconds : 0;
        refreshTask = new RefreshTask();
        scheduler = ExecutorUtils.createScheduledExecutor("");
        scheduler.scheduleWithFixedDelay(refreshTask, initialDelay, intervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * shutdown lets a run in progress finish but starts no further runs; nulling the fields lets
     * the next scheduleRequests start fresh.
     */
    private void cancelRequests() {
        LogUtils.d(TAG, "");
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        refreshTask = null;
    }

    public static UattConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * When a config is cached and the version is unchanged, nothing is fetched. Otherwise the
     * start is delayed 15 s on the main looper.
     */
    public void requestConfig() {
        String config = SharedPreferencesUtil.getInstance().getString("UATT_CONFIG", "");
        cachedConfigPresent = !TextUtils.isEmpty(config);

        // 版本号本地有固化文件  一旦版本发生变化再重新获取
        if (!cachedConfigPresent || versionChanged) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> startWhenEnabled(),
                    15 * 1000);
        } else {
            LogUtils.d(TAG, "is same version ,has uatt config:" + config);
        }
    }

    /**
     * Ignores null and callbacks already present (by equals). Listeners are invoked only by a
     * successful fetch, so read an already cached value with getUattConfig.
     */
    public void registerCallback(ConfigCallback callback) {
        LogUtils.d(TAG, "registerCallback :" + callback);
        if (callback == null)
            return;
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Takes effect only if set before startWhenEnabled runs, 15 s after requestConfig.
     */
    public void setSupportUatt(boolean isSupportUatt) {
        LogUtils.d(TAG, "setSupportUatt :" + isSupportUatt);
        supportUatt = isSupportUatt;
    }

    /**
     * Returns an empty string when no config has been saved yet.
     */
    public String getUattConfig() {
        String uattConfig;
        uattConfig = SharedPreferencesUtil.getInstance().getString("UATT_CONFIG", "");
        LogUtils.d(TAG, "getUattConfig :" + uattConfig);
        return uattConfig;
    }
}
