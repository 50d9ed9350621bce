package com.common.pay;

/**
 * Receives the result of an order verification.
 */
public interface PayVerifyCallback<T> {
}
