/*
 * Records a network's app id the first time initSDK receives a non-empty one, and counts that as
 * started. isInit reports the result. Each caller's callback hears success with the stored id, or
 * failure when no id has been set yet.
 */
package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtil;

/**
 * The base of the networks' SDK managers: starts a network's SDK once, with its app id, and tells
 * each caller whether it is ready. The stand-in networks need no start call of their own.
 */
public abstract class SdkInitManager {
    private volatile String appId;

    public interface InitCallback {
        void onInitSucceed(Object result);

        void onInitFail(Object error);
    }

    public boolean isInit() {
        return appId != null;
    }

    public synchronized void initSDK(Context context, String appId, InitCallback callback) {
        // The first non-empty id stays: a call with "a" and then one with "b" leaves "a". Null or
        // empty ids never count as started.
        if (this.appId == null && !TextUtils.isEmpty(appId)) {
            this.appId = appId;
            LogUtil.LogDByDebug(getClass().getSimpleName() + " started for " + appId);
        }
        // Without a callback the call only records the id.
        if (callback == null) {
            return;
        }
        if (isInit()) {
            callback.onInitSucceed(this.appId);
        } else {
            callback.onInitFail("no app id");
        }
    }
}
