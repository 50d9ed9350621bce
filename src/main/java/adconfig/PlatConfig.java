/*
 * Adds only the banner refresh table to AdzConfig. The list has no initializer, so it is null
 * until the reader fills it.
 */
package adconfig;

import java.util.List;

import gson.config.bean.local.EcpmBanner;

/**
 * A placement as the view adapters take it; the placements file is read into this type, so a
 * banner placement has its refresh table (show time by price) here.
 */
public class PlatConfig extends AdzConfig {
    public List<EcpmBanner> ecpmBannerList;
}
