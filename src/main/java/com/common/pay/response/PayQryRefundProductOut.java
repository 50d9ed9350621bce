package com.common.pay.response;

/**
 * A payment server answer, as the pay service hands it on.
 */
public class PayQryRefundProductOut {
}
