/*
 * Stand-in for the app's fork of Volley (the fork is not served; stock Volley lacks the members the
 * app calls): called members only, doing real HTTP with HttpURLConnection. A request whose
 * getBizName() names a business is sent to the base URL of the setting volley.host.<bizName>
 * (a system property) when it is set, so that each business can be pointed at this machine.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

    /** The charset a Content-Type header names, or the default. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = null;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if ("content-type".equalsIgnoreCase(header.getKey())) {
                contentType = header.getValue();
            }
        }
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                // Volley matches only lowercase "charset" and skips the first part; this stub
                // ignores case and checks every part.
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }

    /** The stand-in keeps no response cache: there is no entry. */
    public static Object parseCacheHeaders(NetworkResponse response) {
        return null;
    }
}
