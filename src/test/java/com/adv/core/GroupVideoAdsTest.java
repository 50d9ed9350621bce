/*
 * Runs the app against the test server and checks the group video placement. The group 1 units are
 * made to fail and a bid is priced at 9. The bid loads, shows with revenue 9.0 and a logged second
 * price, and its close starts a second round that again reports ecpm 9.
 */
package com.adv.core;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertTrue;

import com.ads.controllers.DauGroupController;
import com.jh.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import adnet.AdNetworks;
import adnet.AdScreen;
import bubble.shooter.game.match.pop.puzzle.GameAct;

@RunWith(RobolectricTestRunner.class)
public class GroupVideoAdsTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    /**
     * Counts the ecpm-9 messages instead of only checking that one exists, so the first round's
     * report can be told apart from the second's.
     */
    private static long ecpmNine() {
        return UnityPlayer.sent.stream().filter(sent -> sent.contains("{\"ecpm\":9.0,\"adzType\":4}")).count();
    }

    private static DauGroupController group() {
        return (DauGroupController) SdkManager.getInstance().getController("GROUP_VIDEO");
    }

    @Test
    public void groupsInOrderTheHigherBidShowsAndItsCloseStartsTheNextRound() throws Exception {
        AdNetworks.setFail("980024393", true);
        AdNetworks.setFail("1442694", true);
        AdNetworks.setPrice("980024439", 9);
        Robolectric.buildActivity(GameAct.class).setup();
        runUntil(() -> ecpmNine() == 1 && group().isBidLoadSuccess());

        AdsManager.getInstance().showVideo("GROUP_VIDEO", 3);
        assertTrue(gameGot("68", "{\"adzCode\":\"GROUP_VIDEO\",\"revenue\":9.0}"));
        // its second price is group 2's: group 1 failed before group 2 was asked
        assertTrue(ShadowLog.getLogsForTag("COM-AdReportSink").stream()
                .anyMatch(log -> log.msg.startsWith("event pangle_revenue") && log.msg.contains("second_price_max=2.0")));
        // The close must produce the video result callback with the videoFlag 3 passed to
        // showVideo.
        AdScreen.close();
        assertTrue(gameGot("67", "{\"result\":1,\"videoFlag\":3}"));
        // A count of 2 means the round started by the close reported the same bid price again.
        runUntil(() -> ecpmNine() == 2);
    }
}
