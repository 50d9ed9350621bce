/*
 * Routes the game's show requests, by placement code, to whichever controller kind SdkManager
 * holds for that code. It turns the controllers' and networks' answers into the game's callbacks
 * through GameCallbackHelper. Interstitial and native results go straight to the interstitial
 * result callback. A video's result goes through videoResult, which answers the flag of the latest
 * showVideo only once, so a reward, close or failure after the first is dropped. videoFlag and
 * videoAnswered are shared between showVideo and the later network callbacks, which assumes one
 * video is showing at a time.
 */
package com.adv.core;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ads.controllers.AdsRequestController;
import com.ads.controllers.BaseBidController2;
import com.ads.controllers.DauMixClusterController;
import com.ads.controllers.DauRepeatExploreController;
import com.ads.controllers.WaterfallController;
import com.ads.controllers.DAUGroupExploratoryController;
import com.ads.controllers.DauGroupController;
import com.common.common.utils.LogUtils;
import com.jh.adapters.AdPlatAdapter;
import com.jh.sdk.DAUBannerController;
import com.jh.sdk.SdkManager;
import com.jh.view.NatGameAdContainer;

import java.util.HashMap;
import java.util.HashSet;

import adconfig.AdzConfig;
import game.callback.GameCallbackHelper;

/**
 * What the game calls to show its ads, by placement code, and where the placements' results turn
 * into the game's callbacks.
 */
public class AdsManager {
    private static final String TAG = "DAU-AdsManager";
    /**
     * The adzType value that onAdClosed, onAdShowFailed and onVideoState compare against to treat
     * a placement as a video; every other type is handled on the interstitial path.
     */
    private static final int VIDEO = 4;
    private static final AdsManager instance = new AdsManager();

    /**
     * Bound to the main looper, so init and startAds run their SDK work on the main thread, after
     * the caller returns, even when they are called from the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first startAds and never reset, so later calls and their activities are ignored.
     */
    private boolean started;
    /** The game's flag of the video showing, and whether it has had its result. */
    private int videoFlag;
    /**
     * Starts true so that a close or failure arriving before any showVideo sends no video result
     * with the default flag 0.
     */
    private boolean videoAnswered = true;

    public static AdsManager getInstance() {
        return instance;
    }

    /** At app start, once the app's own start is done: the placements and the networks' SDKs. */
    public void init(Application app) {
        // The post defers SdkManager init, so it has not run yet when this method returns.
        handler.post(() -> SdkManager.getInstance().init(app));
    }

    /** Once the game screen is up the placements start loading into it. */
    public void startAds(Activity activity) {
        if (!started) {
            started = true;
            handler.post(() -> SdkManager.getInstance().startAds(activity));
        }
    }

    public void showInterstitial(String adzCode) {
        show(adzCode, false);
    }

    /**
     * The flag and the unanswered state are set before show because show can fail at once and
     * reach videoResult(0), which needs both. A second showVideo before the first is answered
     * overwrites the flag, and the first video then gets no result of its own.
     */
    public void showVideo(String adzCode, int videoFlag) {
        this.videoFlag = videoFlag;
        videoAnswered = false;
        show(adzCode, true);
    }

    /**
     * The checks run in order: cluster and explore placements get a PriceShowCallback, group kinds
     * go to showGroup, and anything else must be a loaded AdsRequestController. A null controller
     * for an unknown code fails every instanceof check; for code "x" the game gets
     * showFailed(video, "x has nothing loaded").
     */
    private void show(String adzCode, boolean video) {
        BaseBidController2 controller = SdkManager.getInstance().getController(adzCode);
        // Cluster and explore controllers are shown without a loaded check; they report their own
        // failure through the callback.
        if (controller instanceof DauMixClusterController) {
            ((DauMixClusterController) controller).show(new PriceShowCallback(controller.config, video));
            return;
        }
        if (controller instanceof DauRepeatExploreController) {
            ((DauRepeatExploreController) controller).show(new PriceShowCallback(controller.config, video));
            return;
        }
        if (controller instanceof DauGroupController || controller instanceof DAUGroupExploratoryController) {
            showGroup(controller, video);
            return;
        }
        if (!(controller instanceof AdsRequestController) || !((AdsRequestController) controller).isLoaded()) {
            showFailed(video, adzCode + " has nothing loaded");
            return;
        }
        ((AdsRequestController) controller).show(new PriceShowCallback(controller.config, video));
    }

    /** A show of a cluster or explore placement: its eCPM and result for the game. */
    private class PriceShowCallback implements AdsRequestController.ShowCallback,
            DauMixClusterController.ShowCallback, DauRepeatExploreController.AdShowCallback {
        private final AdzConfig config;
        private final boolean video;

        PriceShowCallback(AdzConfig config, boolean video) {
            this.config = config;
            this.video = video;
        }

        /**
         * The eCPM reaches the game before the show result. For a video, showSucceeded sends
         * nothing, and the result comes later from onAdRewarded or onAdClosed.
         */
        @Override
        public void onAdSuccessShow(double price) {
            ecpmCallBack(config.adzType, price);
            showSucceeded(video);
        }

        @Override
        public void onAdFailedToShow(String reason) {
            showFailed(video, reason);
        }
    }


    /** The banner at the bottom of the game screen; the next banners follow at their refresh times. */
    public void showBanner(String adzCode) {
        // A code that is not a banner placement only logs; the game gets no callback.
        BaseBidController2 controller = SdkManager.getInstance().getController(adzCode);
        if (controller instanceof DAUBannerController) {
            ((DAUBannerController) controller).show();
        } else {
            LogUtils.logInfo(TAG, adzCode + " is no banner placement");
        }
    }

    public void hideBanner(String adzCode) {
        BaseBidController2 controller = SdkManager.getInstance().getController(adzCode);
        // Other placement kinds are ignored silently.
        if (controller instanceof DAUBannerController) {
            ((DAUBannerController) controller).hide();
        }
    }

    /** The native game ad over the game screen; the game hears of it as of an interstitial. */
    public void showNative(String adzCode) {
        BaseBidController2 controller = SdkManager.getInstance().getController(adzCode);
        // A missing or non-waterfall placement fails on the interstitial path (video false), since
        // native ads are reported as interstitials.
        if (!(controller instanceof WaterfallController)) {
            showFailed(false, adzCode + " is no native placement");
            return;
        }
        ((WaterfallController) controller).show(new WaterfallController.AdShowListener() {
            @Override
            public void onAdFailedToShow(String reason) {
                showFailed(false, reason);
            }

            @Override
            public void onAdSuccessShow() {
                // Success sends only result 1; no eCPM is reported for the native show.
                GameCallbackHelper.getInstance().showInterstitialResultCallback2(1);
            }
        }, new NatGameAdContainer.AdShowParams());
    }

    /**
     * A group placement shows its best ready ad or tells why not. Its ecpm reached the game when its
     * group completed; the game's request also starts a round where nothing is loaded.
     */
    private void showGroup(BaseBidController2 controller, boolean video) {
        // Called before the kind check, so both group kinds count the request even when the show
        // then fails.
        controller.reportPlatformRequest();
        if (controller instanceof DauGroupController) {
            ((DauGroupController) controller).show(new DauGroupController.ShowCallback() {
                @Override
                public void onAdFailedToShow(String reason) {
                    showFailed(video, reason);
                }

                @Override
                public void onAdSuccessShow(double price) {
                    // The price argument is not forwarded to the game here.
                    showSucceeded(video);
                }
            });
            return;
        }
        // Captured for the explore callback, which asks for second prices by this placement's
        // code.
        String adzCode = controller.config.adzCode;
        ((DAUGroupExploratoryController) controller).show(new DAUGroupExploratoryController.ShowCallback() {
            @Override
            public void onAdSuccessShow() {
                showSucceeded(video);
            }

            @Override
            public void onAdFailedToShow(String reason) {
                showFailed(video, reason);
            }

            @Override
            public HashMap<String, Double> getOtherSecondPriceMap(AdPlatAdapter adapter) {
                return otherSecondPrice(adapter, adzCode);
            }
        });
    }

    /**
     * A video success sends nothing here; its one result waits for the reward or the close.
     */
    private void showSucceeded(boolean video) {
        if (!video) {
            GameCallbackHelper.getInstance().showInterstitialResultCallback2(1);
        }
    }

    /** The highest second prices that the placements sharing this one's cache give the adapter. */
    private HashMap<String, Double> otherSecondPrice(AdPlatAdapter adapter, String adzCode) {
        // Prices are merged across every code in the shared pool, keeping the highest per key. For
        // example, {k:1.2} and {k:1.5, m:0.3} merge to {k:1.5, m:0.3}. A null pool gives an empty
        // map, and a code whose price map is null is skipped.
        HashMap<String, Double> best = new HashMap<>();
        HashSet<String> codes = SdkManager.getInstance().getIntVideoSharedCachePoolCode(adzCode);
        for (String code : codes == null ? new HashSet<String>() : codes) {
            HashMap<String, Double> prices = SdkManager.getInstance().getIntVideoSecondPrice(adapter, code);
            if (prices != null) {
                prices.forEach((key, price) -> best.merge(key, price, Math::max));
            }
        }
        return best;
    }

    /**
     * A video failure goes through videoResult, so it counts only if the video has no result yet;
     * an interstitial failure sends 0 every time.
     */
    private void showFailed(boolean video, String reason) {
        LogUtils.logInfo(TAG, "show failed: " + reason);
        if (video) {
            videoResult(0);
        } else {
            GameCallbackHelper.getInstance().showInterstitialResultCallback2(0);
        }
    }

    public void ecpmCallBack(int adzType, double price) {
        GameCallbackHelper.getInstance().adECPMCallBack2(adzType, price);
    }

    /**
     * Reports the adapter's current price under the placement code, with the adapter's platform id
     * and class simple name as extra info.
     */
    public void onAdShown(AdzConfig config, AdPlatAdapter adapter) {
        HashMap<String, Object> adInfo = new HashMap<>();
        adInfo.put("platId", adapter.getAdPlatId());
        adInfo.put("network", adapter.getClass().getSimpleName());
        GameCallbackHelper.getInstance().adValueCallBack2(config.adzCode, adapter.getAdPrice(), adInfo);
    }

    public void onAdClicked(AdzConfig config) {
        GameCallbackHelper.getInstance().onAdsClick2(config.adzType);
    }

    /**
     * Sends 1 only if the video is still unanswered; the close that follows a reward then sends
     * nothing more.
     */
    public void onAdRewarded(AdzConfig config) {
        videoResult(1);
    }

    /**
     * For a video the result comes first, so a close without a reward gives 0 and a close after a
     * reward is dropped. The video button state (moreLoaded) is sent next.
     */
    public void onAdClosed(AdzConfig config, boolean moreLoaded) {
        if (config.adzType == VIDEO) {
            videoResult(0);
            onVideoState(config, moreLoaded);
        } else {
            GameCallbackHelper.getInstance().showInterstitialCloseCallback2();
        }
    }

    public void onAdShowFailed(AdzConfig config, String reason) {
        // The placement's adzType, not the caller, decides between the video and interstitial
        // failure paths.
        showFailed(config.adzType == VIDEO, reason);
    }

    /** Tells the game whether its video button has an ad to play. */
    public void onVideoState(AdzConfig config, boolean loaded) {
        // Non-video placements are ignored.
        if (config.adzType == VIDEO) {
            GameCallbackHelper.getInstance().setRewardVideoButtonStateCallback(loaded ? 1 : 0);
        }
    }

    /** The video's one result: rewarded (1), or not (0) when it closes or fails without one. */
    private void videoResult(int result) {
        // Flipped before the callback, so any later result for the same showVideo is dropped.
        if (!videoAnswered) {
            videoAnswered = true;
            GameCallbackHelper.getInstance().videoPlayResultCallback(videoFlag, result);
        }
    }
}
