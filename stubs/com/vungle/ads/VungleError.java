/*
 * Stand-in for the Vungle ad SDK (ad services are not rebuilt here): a load or play error.
 */
package com.vungle.ads;

/**
 * Not an Exception here, unlike Vungle's.
 */
public class VungleError {
    private final int code;
    private final String message;

    VungleError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
