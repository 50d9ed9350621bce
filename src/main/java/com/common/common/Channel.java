/*
 * Three lowercase channel names as String constants, in a class that cannot be instantiated.
 */
package com.common.common;

/**
 * The store channels the shell tells apart.
 */
public final class Channel {
    public static final String GOOGLE = "google";
    public static final String SAMSUNG = "samsung";
    public static final String AMAZON = "amazon";

    private Channel() {
    }
}
