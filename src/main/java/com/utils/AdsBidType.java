/*
 * A plain enum of four constants with no fields or methods.
 */
package com.utils;

/**
 * How a platform takes part: waterfall (WTF), server-side bid (S2S), bid through the bidding kit
 * server (BKS), client-side bid (C2S).
 */
public enum AdsBidType {
    WTF, S2S, BKS, C2S
}
