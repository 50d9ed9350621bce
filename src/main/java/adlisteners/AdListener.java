/*
 * Every event carries the adapter that raised it, so one listener can serve all the adapters of a
 * placement. Only onAdShowFailed adds a reason text.
 */
package adlisteners;

import com.jh.adapters.AdPlatAdapter;

/**
 * What an adapter tells its placement: load results and bid prices for the controller, show
 * events for the controller and the game.
 */
public interface AdListener {
    void onAdLoaded(AdPlatAdapter adapter);

    void onAdFailedToLoad(AdPlatAdapter adapter);

    void onAdBidPrice(AdPlatAdapter adapter);

    void onAdStarted(AdPlatAdapter adapter);

    void onAdClicked(AdPlatAdapter adapter);

    void onAdRewarded(AdPlatAdapter adapter);

    void onAdClosed(AdPlatAdapter adapter);

    void onAdShowFailed(AdPlatAdapter adapter, String reason);
}
