/*
 * Plain public fields with no defaults: the strings start null and the ints 0.
 */
package adconfig;

/**
 * The virtual ids that an ad source (unionId) of a mediating network is reported under.
 */
public class VirIdsInfo {
    public String unionId;
    public int platformId;
    public int adzPlat;
    public String virId;
    public int bidding;
}
