/*
 * Stand-in for the app's fork of Volley (the fork is not served; stock Volley lacks the members the
 * app calls): called members only, doing real HTTP with HttpURLConnection. A request whose
 * getBizName() names a business is sent to the base URL of the setting volley.host.<bizName>
 * (a system property) when it is set, so that each business can be pointed at this machine.
 */
package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;

    private final RequestQueue queue;

    private VolleySingleton(Context context) {
        queue = Volley.newRequestQueue(context, new RequestQueueConfig());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        queue.add(request);
    }
}
