package com.common.pay;

/**
 * Receives the result of a pay service call.
 */
public interface PayCallback<T> {
}
