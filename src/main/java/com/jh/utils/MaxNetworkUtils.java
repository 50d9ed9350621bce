/*
 * Tells whether a network name reported by MAX is AppLovin's exchange.
 */
package com.jh.utils;

/**
 * Names of the networks that MAX reports a load from.
 */
public class MaxNetworkUtils {

    /** AppLovin's own exchange, as opposed to a network that MAX mediates. */
    public static boolean isMaxApplovinExchange(String networkName) {
        // Case and underscores are ignored: "APPLOVIN_EXCHANGE" matches, and null does not.
        return networkName != null && networkName.toLowerCase().replace('_', ' ').equals("applovin exchange");
    }
}
