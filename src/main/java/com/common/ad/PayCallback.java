/*
 * Callback for the three outcomes of a purchase check: allowed, already owned, or retry.
 */
package com.common.ad;

public interface PayCallback {
    /**
     * 允许购买
     */
    void allowBuy();


    /**
     * 已经购买了，不能再购买了
     */
    void isAlreadyBuy(PayGoogleBean payBean);
    /**
     * google内购可以选择重试了
     *
     */
    void onRetryPay();
}
