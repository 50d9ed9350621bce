/*
 * Stand-in for SafeDK's instrumentation bridge (no public artifact): the app calls it first in
 * onCreate; it only notes the call.
 */
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {

    public static void appClassOnCreateBefore(Application app) {
        Log.d("SafeDK", "appClassOnCreateBefore " + app.getClass().getName());
    }
}
