package com.common.pay;

/**
 * A payment server answer, as the pay service hands it on.
 */
public class PayVerifyOrderNoResponse {
}
