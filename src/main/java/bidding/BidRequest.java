/*
 * Mutable bean filled by setters. The first eight setters return this, so a request can be built
 * in one chained expression. The last three return void and must be called as separate statements.
 * Unset strings stay null and numbers stay 0.
 */
package bidding;

/**
 * One platform's bid request for the bid server (S2S and BKS rounds); a client-side bidder returns
 * an empty one.
 */
public class BidRequest {
    private String appId;
    private String placementId;
    private String platId;
    private String adzTag;
    private String token;
    private String zKey;
    private int instl;
    private int adzType;
    private boolean s2s_return_floor_price;
    /**
     * Stays 0 unless setBidFloor is called; s2s_return_floor_price likewise stays false until set.
     */
    private double bidFloor;
    private String bidFloorCur;

    public BidRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public BidRequest setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public BidRequest setPlatId(String platId) {
        this.platId = platId;
        return this;
    }

    public BidRequest setAdzTag(String adzTag) {
        this.adzTag = adzTag;
        return this;
    }

    public BidRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public BidRequest setzKey(String zKey) {
        this.zKey = zKey;
        return this;
    }

    public BidRequest setInstl(int instl) {
        this.instl = instl;
        return this;
    }

    public BidRequest setAdzType(int adzType) {
        this.adzType = adzType;
        return this;
    }

    public void setS2s_return_floor_price(boolean s2s_return_floor_price) {
        this.s2s_return_floor_price = s2s_return_floor_price;
    }

    public void setBidFloor(double bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setBidFloorCur(String bidFloorCur) {
        this.bidFloorCur = bidFloorCur;
    }
}
