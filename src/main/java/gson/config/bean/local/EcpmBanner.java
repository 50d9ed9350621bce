/*
 * A read-only data row with getters only; getEcpm returns the stored array itself, not a copy, so
 * callers share it.
 */
package gson.config.bean.local;

/**
 * One row of a banner placement's refresh table (ecpmBannerList): a banner whose price times 1000
 * lies in (ecpm[0], ecpm[1]] stays banShowTime seconds on screen.
 */
public class EcpmBanner {
    private double[] ecpm;
    private int banShowTime;

    public double[] getEcpm() {
        return ecpm;
    }

    public int getBanShowTime() {
        return banShowTime;
    }
}
