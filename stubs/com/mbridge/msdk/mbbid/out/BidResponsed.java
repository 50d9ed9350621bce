/*
 * Stand-in for the Mintegral ad SDK (ad services are not rebuilt here): a won bid, with the token
 * that loads its ad and its price in thousandths of the eCPM (the unit's adnet.AdNetworks price
 * 2.5 reads "2500"). The win and loss notices go to adnet.AdNetworks.notices.
 */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import adnet.AdNetworks;

import java.math.BigDecimal;

public class BidResponsed {
    private final String unitId;
    private final String token;
    private final String price;

    BidResponsed(String unitId, double price) {
        this.unitId = unitId;
        this.token = AdNetworks.newId(unitId);
        this.price = BigDecimal.valueOf(price).movePointRight(3).toPlainString();
    }

    public String getBidToken() {
        return token;
    }

    public String getPrice() {
        return price;
    }

    public void sendWinNotice(Context context) {
        AdNetworks.notice("mintegral win " + unitId + " " + price);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        AdNetworks.notice("mintegral loss " + unitId + " " + code);
    }

    @Override
    public String toString() {
        return unitId + " " + price + " " + token;
    }
}
