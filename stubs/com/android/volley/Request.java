/*
 * Stand-in for the app's fork of Volley (the fork is not served; stock Volley lacks the members the
 * app calls): called members only, doing real HTTP with HttpURLConnection. A request whose
 * getBizName() names a business is sent to the base URL of the setting volley.host.<bizName>
 * (a system property) when it is set, so that each business can be pointed at this machine.
 */
package com.android.volley;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public abstract class Request<T> {

    /**
     * Volley's Method also defines PUT, DELETE and other codes; this stub has only GET and POST.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private final String requestUUID = UUID.randomUUID().toString();
    private Object tag;
    private boolean shouldCache = true;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The business the request belongs to; null for none. */
    public String getBizName() {
        return null;
    }

    /**
     * Whether the fork wraps the request in its own transport encryption. The stand-in server
     * speaks plain HTTP on this machine, so the stand-in applies none.
     */
    protected boolean useFrameworkEncryption() {
        return false;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public final Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public byte[] getBody() {
        return null;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
