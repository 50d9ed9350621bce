/*
 * Leaves only one VIDEO3 unit able to fill, then checks that after that single ad is shown the
 * game receives two button-off callbacks. The checks read the last two entries of
 * UnityPlayer.sent, so they rely on nothing else reaching the game after the show.
 */
package com.adv.core;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import adnet.AdNetworks;
import bubble.shooter.game.match.pop.puzzle.GameAct;

@RunWith(RobolectricTestRunner.class)
public class VideoButtonStateTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    @Test
    public void theButtonsTurnOffWhenTheExploredVideosAreUsedUp() throws Exception {
        // of VIDEO3 only 4.0 fills; VIDEO and GROUP_VIDEO have nothing
        for (String unit : new String[]{"980030101", "980030103", "980014393", "1442690",
                "980024393", "980025393", "1442694", "980024439"}) {
            AdNetworks.setFail(unit, true);
        }
        Robolectric.buildActivity(GameAct.class).setup();
        // The button must first be reported as available, so that the show below has an ad to use.
        runUntil(() -> gameGot("66", "{\"status\":1}"));

        AdsManager.getInstance().showVideo("VIDEO3", 1);
        assertTrue(gameGot("69", "{\"ecpm\":4.0,\"adzType\":4}"));
        // the shared pool's buttons, VIDEO's and VIDEO3's, are told they have nothing
        List<String> sent = UnityPlayer.sent;
        // The whole string the game receives is compared, GameCallback.onCallback wrapper
        // included, so both the format and status 0 are checked.
        String off = "GameCallback.onCallback({\"tag\":\"66\",\"data\":{\"status\":0}})";
        assertEquals(off, sent.get(sent.size() - 2));
        assertEquals(off, sent.get(sent.size() - 1));
    }
}
