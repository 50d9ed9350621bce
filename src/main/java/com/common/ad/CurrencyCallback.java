/*
 * Callback that receives a currency string through its single method.
 */
package com.common.ad;

public interface CurrencyCallback {
    void onGetCurrency(String currency);
}
