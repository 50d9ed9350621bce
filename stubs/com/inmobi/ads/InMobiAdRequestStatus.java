/*
 * Stand-in for the InMobi ad SDK (ad services are not rebuilt here): why a load failed.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    /**
     * Only NO_FILL here; InMobi's enum has more.
     */
    public enum StatusCode {
        NO_FILL
    }

    private final StatusCode code;
    private final String message;

    InMobiAdRequestStatus(StatusCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
