/*
 * Holds one filled network's record and the ad platform of its price. The record is a single map
 * in a list, with the network name, platform id and price under the keys "network", "platId" and
 * "price". Both second prices are always 0.
 */
package com.jh.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What a MAX load tells about its price: the networks that filled at what price, the second
 * prices under the winner, and the ad platform of the price.
 */
public class MaxPriceBean {
    private final List<HashMap<String, Object>> successPlat = new ArrayList<>();
    private final int priceAdzPlat;

    public MaxPriceBean(String network, int platId, int priceAdzPlat, double price) {
        HashMap<String, Object> plat = new HashMap<>();
        plat.put("network", network);
        plat.put("platId", platId);
        plat.put("price", price);
        successPlat.add(plat);
        this.priceAdzPlat = priceAdzPlat;
    }

    /**
     * Hands out the bean's own list, so anything a caller adds to it changes this bean.
     */
    public List<HashMap<String, Object>> getMaxPriceSuccessPlat() {
        return successPlat;
    }

    /** Only the winner of a MAX load is known, so there is no second price under it. */
    public double getSecondBidPrice() {
        return 0;
    }

    public double getSecondBidPriceBackUp() {
        return 0;
    }

    public int getPriceAdzPlat() {
        return priceAdzPlat;
    }
}
