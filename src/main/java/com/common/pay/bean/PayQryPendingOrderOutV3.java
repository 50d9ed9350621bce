package com.common.pay.bean;

/**
 * A payment server answer, as the pay service hands it on.
 */
public class PayQryPendingOrderOutV3 {
}
