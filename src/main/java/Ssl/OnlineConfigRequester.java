/*
 * Sends the online-config request and the AB event callbacks through one Volley queue. startSync
 * wraps fetchConfig in an OnlineConfigSyncTask: fetchConfig builds parameters with the cached
 * request hash, encodes and signs them into the query string, blocks up to 10 seconds for the
 * response, decrypts it and hands it to OnlineConfigParser. The task callbacks report the run
 * count, result codes 0, 1 or 2 and failures to ListenerManager, and mark the cache loaded on
 * success. Event callbacks post an AB entry's value and, on failure, retry through a main-thread
 * Handler before dropping the event.
 */
package Ssl;

import static Ssl.OnlineConfigHelper.logMessage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.log.LogTags;

import codec.StringDecoder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.Response;
import com.android.volley.ThreadPriorityEnum;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.HostConstants;
import com.common.common.utils.LogUtils;
import com.common.common.utils.TextHelper;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class OnlineConfigRequester {

    // ========= Volley 请求队列 =========
    private final RequestQueue queue;

    // ========= 同步管理任务 =========
    private OnlineConfigSyncTask syncTask;

    // ========= 参数构建器（公共参数） =========
    private CommonParamsBuilder paramBuilder;

    // ========= 解析器 =========
    private final OnlineConfigParser parser;

    // ========= Context =========
    private final Context context;

    // ========= 缓存管理器 =========
    private final OnlineConfigCache cache;

    // ========= 监听器 =========
    private final ListenerManager listener;

    // ========= 请求路径 =========
    private static final String requestPath = StringDecoder.decode(new byte[]{}, new byte[]{});

    // ========= 回调路径 =========
    private static final String callbackPath = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Each requester creates its own request queue, which serves both the config request and the
     * callbacks.
     */
    public OnlineConfigRequester(Context context, OnlineConfigCache cache, ListenerManager listenerManager) {
        this.context = context;
        this.cache = cache;
        this.listener = listenerManager;
        // 1. 初始化参数构建器
        this.paramBuilder = new CommonParamsBuilder();


        // 2. 初始化解析器
        this.parser = new OnlineConfigParser(this,cache, listenerManager);

        // 3. 初始化 Volley 请求队列
        RequestQueueConfig queueConfig = new RequestQueueConfig();
        queueConfig.setThreadPoolSize(1); // 单线程池
        this.queue = Volley.newRequestQueue(this.context, queueConfig);
        this.queue.setThreadPriority(ThreadPriorityEnum.SLIGHT_HIGH);
    }

    /**
     * 构建完整 URL（请求或回调）
     */
    private String getFullUrl(String path) {
        // The path may already carry the query string, as when requestOnlineConfig passes
        // requestPath plus params.
        String curBaseUrl = "https://onlinecfg.example:8608";
        String fullUrl = curBaseUrl + path;
        logMessage("getFullUrl  curBaseUrl:" + fullUrl);
        return fullUrl;
    }

    /**
     * 发送在线参数请求
     */
    private String requestOnlineConfig(RequestQueue queue) throws Exception {
        // 1. 使用 Google Volley 提供的 RequestFuture 工具类，更方便地处理异步请求。
        RequestFuture<String> future = RequestFuture.newFuture();

        // 2. 构建请求参数
        Map<String, Object> paramsMap = paramBuilder.buildParams(context, cache.getRequestHash());
        // Encoding and signing both use this same serialized JSON; the data travels in the query
        // string, and no body parameters are set here.
        String jsonStr = new Gson().toJson(paramsMap);
        logMessage(jsonStr + "");

        // 3. 加密请求数据
        String encodedData = TextHelper.encode(jsonStr);

        // 4. 生成 sign 签名
        String sign = TextHelper.sign(jsonStr);

        // 5. 拼接请求参数
        String params = String.format(Locale.ENGLISH,
                "?ENCODE_DATA=%s&sign=%s&scVer=%s",
                encodedData, sign, "1.1");

        // 6. 构建完整 URL
        String fullUrl = getFullUrl(requestPath + params);

        // 7. 构造请求对象
        Request<String> request = new StringRequest(Request.Method.POST, fullUrl, future, future) {
            @Override
            public String getBizName() {
                return HostConstants.REMOTECFG.getBizName();
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };

        // 通知监听器请求已创建
        listener.onRequestCreated(request.getRequestUUID());

        // With caching off and zero retries, each run makes a single attempt with a 5-second
        // timeout, so a lost response fails and is not replayed.
        request.setTag("OnlineConfigNewThread");
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
        queue.add(request);

        // 8. 等待返回（最多10秒）
        String result = future.get(10000, TimeUnit.MILLISECONDS);

        // 9. 解密返回结果
        String decodedResult = OnlineConfigHelper.decrypt(result);
        logMessage(decodedResult + "");
        return decodedResult;
    }

    /**
     * 发送事件上报请求（callback）
     *
     * @param event      事件名
     * @param eventValue 事件内容
     */
    private void sendCallback(String event, String eventValue) {
        // Target of the delayed retry; it resends the same value without touching the retry
        // counter.
        sendCallbackRequest(event, eventValue);
    }

    /**
     * 上报失败后，10 秒后重试（最多 3 次）
     */
    private void scheduleRetry(final String event, final String eventValue) {
        logMessage("【callback】" + event + " 10s 后重试上报。");
        // Counter trace: triggerCallback sets 0, and failures raise it to 1, 2 and 3, each
        // scheduling a resend 10 seconds later. The next failure, at 3, drops the event from
        // memory only, without rewriting the stored AB JSON, so at most four sends happen.
        int retryCount = cache.getRetryCount(event);
        if (retryCount < 3) {
            cache.setRetryCount(event, String.valueOf(retryCount + 1));
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> sendCallback(event, eventValue), 10000);
        } else {
            cache.removeAbConfig(event, false);
        }
    }

    /**
     * 发送回调上报请求
     */
    private void sendCallbackRequest(final String event, final String eventValue) {
        // A null eventValue sends nothing and schedules no retry.
        if (eventValue != null) {
            String fullUrl = getFullUrl(callbackPath);

            String encodedData = TextHelper.encode(eventValue);
            String sign = null;
            // If signing throws, sign stays null, which String.format writes as "null" in the
            // query.
            try {
                sign = TextHelper.sign(eventValue);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String params = String.format(Locale.ENGLISH,
                    "?ENCODE_DATA=%s&sign=%s", encodedData, sign);

            String finalUrl = fullUrl + params;
            logMessage("【callback】上报事件名称 = " + event + "" + eventValue + "" + finalUrl);

            Request<String> requestToSend = new StringRequest(Request.Method.POST, finalUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A null decryption result is handled like any other failure.
                            String r = OnlineConfigHelper.decrypt(response);
                            logMessage("【callback】json解密成功：" + r);
                            if (r != null) {
                                try {
                                    JSONObject jo = new JSONObject(r);
                                    String code = jo.getString("code");
                                    // Only code "0000" counts as success. Success removes the
                                    // event and persists the remaining AB map, so the event is not
                                    // reported again after a restart.
                                    if ("0000".equals(code)) {
                                        cache.removeAbConfig(event, true); // 删除缓存
                                        logMessage("【callback】" + event + " 上报成功，移除缓存。");
                                    } else {
                                        scheduleRetry(event, eventValue); // 失败后重试
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    scheduleRetry(event, eventValue); // 失败后重试
                                }
                            } else {
                                scheduleRetry(event, eventValue); // 失败后重试
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors, timeouts and HTTP error statuses all end here and
                            // retry.
                            scheduleRetry(event, eventValue); // 失败后重试
                        }
                    }
            ) {
                @Override
                public String getBizName() {
                    return HostConstants.REMOTECFG.getBizName(); // 业务名
                }

                @Override
                protected boolean useFrameworkEncryption() {
                    return true; // 使用框架加密
                }
            };

            // No retry policy is set, so this request keeps Volley's default one, unlike the
            // config request.
            requestToSend.setTag("OnlineConfigNewCallbackThread");
            queue.add(requestToSend);
        }
    }

    /**
     * 在线参数请求任务，供 syncTask 使用
     */
    private BooleanPair fetchConfig() throws Exception {
        // Exceptions from the blocking request or from parsing propagate to the sync task.
        String decodedResult = requestOnlineConfig(queue);
        return parser.parse(context, decodedResult);
    }

    /**
     * 重新触发在线参数请求
     */
    public boolean resetRequest(boolean forced) {
        logMessage("重置在线参数请求");
        // Returns false before startSync has created the task, and also when the task has
        // completed and forced is false.
        if (syncTask == null) {
            return false;
        }
        if (syncTask.isCompleted() && !forced) {
            return false;
        }
        // The task is reset and the parameter cache cleared before start, so the new run rebuilds
        // its parameters.
        syncTask.reset();
        if (paramBuilder != null) {
            paramBuilder.clearCache();
        }
        syncTask.start();
        return true;
    }

    /**
     * 请求外链配置
     */
    public String requestUrl(String configUrl) throws Exception {
        // 1. 使用 Google Volley 提供的 RequestFuture 工具类，更方便地处理异步请求。
        RequestFuture<String> future = RequestFuture.newFuture();
        //2. 构建 GET 请求。
        //    * 使用 `configUrl` 作为请求的 `URL`。
        //    * 创建一个匿名内部类，重写 `getBizName` 和 `useFrameworkEncryption` 方法，用于特定的请求标识和加密配置。
        StringRequest request = new StringRequest(Request.Method.GET, configUrl, future, future) {
            @Override
            public String getBizName() {
                return HostConstants.CDN.getBizName();
            }
            @Override
            protected boolean useFrameworkEncryption() {
                return false;
            }
        };
        // Shares the config request's tag, but the body is returned raw, without decryption.
        request.setTag("OnlineConfigNewThread");
        //3. 设置请求的重试策略：
        //    * 超时时间为 5000 毫秒。
        //    * 重试次数为 0 次（意味着不重试，请求失败就直接返回错误）。
        //    * 退避系数为 0f（因为重试次数为 0，所以退避系数无意义）。
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
        //4. 将构建好的请求添加到请求队列中。
        queue.add(request);
        //5. 调用 `get` 方法等待结果，超时时间为 10 秒（10000 毫秒）。
        //    * 请求成功则直接返回响应内容，失败或超时则抛出异常。
        return future.get(10000, TimeUnit.MILLISECONDS);
    }

    /**
     * 根据 AB 配置决定是否触发回调
     */
    public void triggerCallback(String event) {
        Map<String, String> abConfig = cache.getAbConfig();
        // Only events present in the AB map are reported.
        if (abConfig != null && abConfig.containsKey(event)) {
            if (LogUtils.isDebugMode()) {
                logMessage("【callback】匹配到事件名称 = " + event);
            }
            String retryKey = event + "_RETRY_COUNT";
            // The retry key doubles as a sent marker: while it exists, later triggers for the same
            // event do nothing, until removeAbConfig deletes it.
            if (!abConfig.containsKey(retryKey)) {
                if (LogUtils.isDebugMode()) {
                    logMessage("【callback】上报事件名称 = " + event);
                }
                // The marker is set before sending, so a second trigger arriving while the request
                // is in flight is ignored.
                abConfig.put(retryKey, "0");
                sendCallbackRequest(event, abConfig.get(event));
            } else {
                if (LogUtils.isDebugMode()) {
                    logMessage("匹配到事件名称 = " + event + " 当前重试次数 = " + abConfig.get(retryKey));
                }
            }
        }
    }


    public void startSync() {
        LogTags.startTracking(LogTags.tagOne);
        // The task and its callbacks are created once; later calls run start again on the same
        // task.
        if (syncTask == null) {
            syncTask = new OnlineConfigSyncTask(()->{
                return fetchConfig(); // 请求逻辑
            });
            syncTask.setCallback(new OnlineConfigSyncTask.OnlineConfigSyncCallback() {
                @Override
                public void onRetry(int runCount) {
                    logMessage("同步失败，重试runCount:" + runCount + "" + System.currentTimeMillis());
                }
                @Override
                public void onSuccess(BooleanPair booleanPair) {
                    int finalRunCount = syncTask.getRunCount();
                    logMessage(finalRunCount + "");
                    //记录当前总共是第几次请求
                    listener.onRunCount(finalRunCount);
                    //标记已经拿到了在线参数
                    cache.markLoaded();
                    // Result 2 when the pair's second flag is true and 1 otherwise, while
                    // onFailure reports 0.
                    int result = booleanPair.second ? 2 : 1;
                    listener.onResult(result);
                    // Tracking started at the top of startSync is stopped only on this success
                    // path.
                    LogTags.stopTracking(LogTags.tagOne);
                }
                @Override
                public void onStart() {
                    logMessage("在线参数请求任务开始执行~");
                    listener.onStart();
                    }
                @Override
                public void onFailure() {
                    logMessage("同步失败，重复" + syncTask.getRunCount() + "");
                    //失败时回调 0
                    listener.onResult(0); // 0 = 失败
                    listener.onFailure();
                }
            });
        }
        syncTask.start();
    }

    /**
     * 一次性触发所有配置项的 callback
     */
    public void flushEventCallbacks() {
        List<String> abKeys = cache.getAbKeys();
        if (abKeys != null) {
            // Because triggerCallback skips events that already carry a retry marker, calling this
            // repeatedly does not resend events that are in flight or retrying.
            for (String event : abKeys) {
                triggerCallback(event);
            }
        }
    }

}
