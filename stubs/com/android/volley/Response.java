/*
 * Stand-in for the app's fork of Volley (the fork is not served; stock Volley lacks the members the
 * app calls): called members only, doing real HTTP with HttpURLConnection. A request whose
 * getBizName() names a business is sent to the base URL of the setting volley.host.<bizName>
 * (a system property) when it is set, so that each business can be pointed at this machine.
 */
package com.android.volley;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    /** The stand-in keeps no response cache, so the cache entry is not used. */
    public static <T> Response<T> success(T result, Object cacheEntry) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
