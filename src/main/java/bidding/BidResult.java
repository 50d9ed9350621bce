/*
 * There are no setters or constructor arguments, so the values are filled in without them; unset
 * fields read null or 0.0.
 */
package bidding;

/**
 * The bid server's answer for one platform: its price, the payload that loads the ad, and the
 * win and loss notice urls.
 */
public class BidResult {
    private String platformId;
    private double price;
    private String payLoad;
    private String nurl;
    private String lurl;

    public String getPlatformId() {
        return platformId;
    }

    public double getPrice() {
        return price;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public String getNurl() {
        return nurl;
    }

    public String getLurl() {
        return lurl;
    }
}
