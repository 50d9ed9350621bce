/*
 * Package-private callback with a single no-argument result notification.
 */
package com.common.ad;

interface AdCallback {

    void onResult();

}
