/*
 * Stand-in for the app's fork of Volley (the fork is not served; stock Volley lacks the members the
 * app calls): called members only, doing real HTTP with HttpURLConnection. A request whose
 * getBizName() names a business is sent to the base URL of the setting volley.host.<bizName>
 * (a system property) when it is set, so that each business can be pointed at this machine.
 */
package com.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Unlike Volley's RequestFuture, this class does not implement Future, so there is no cancel,
 * isDone or untimed get.
 */
public class RequestFuture<T> implements Response.Listener<T>, Response.ErrorListener {

    private boolean done;
    private T result;
    private VolleyError error;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<>();
    }

    public synchronized T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!done) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new TimeoutException();
            }
            wait(left);
        }
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }

    @Override
    public synchronized void onResponse(T response) {
        done = true;
        result = response;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError error) {
        done = true;
        this.error = error;
        notifyAll();
    }
}
