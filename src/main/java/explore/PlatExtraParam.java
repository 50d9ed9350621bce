/*
 * A plain mutable holder with no validation: both fields stay 0 until their setters run, so an
 * unset floor reads as 0.0.
 */
package explore;

/**
 * What one request of a repeat-explore platform carries: the floor the network's ad must reach,
 * and the key its ad is cached under.
 */
public class PlatExtraParam {
    private double maxFloorPrice;
    private int platID;

    public double getMaxFloorPrice() {
        return maxFloorPrice;
    }

    public void setMaxFloorPrice(double maxFloorPrice) {
        this.maxFloorPrice = maxFloorPrice;
    }

    public int getPlatID() {
        return platID;
    }

    public void setPlatID(int platID) {
        this.platID = platID;
    }
}
