package com.common.ad;

/**
 * A Google Play purchase as the pay callbacks hand it on.
 */
public class PayGoogleBean {
}
