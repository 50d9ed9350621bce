/*
 * Stand-in for the InMobi ad SDK (ad services are not rebuilt here): the bid token that a
 * server-side bid request carries. Each call gives a fresh opaque token.
 */
package com.inmobi.sdk;

import java.util.Map;
import java.util.UUID;

public class InMobiSdk {
    public static String getToken(Map<String, String> extras, String keywords) {
        return UUID.randomUUID().toString();
    }
}
