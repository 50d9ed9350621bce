/*
 * Checks the native placement from start to finish. The waterfall ad at 10.0 beats the bid, its
 * card is shown in the game's activity, and its show, revenue, click and close reach the game
 * before the next load. texts and clickIn walk a view tree so the test can read the card and tap
 * it.
 */
package com.adv.core;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ads.controllers.WaterfallController;
import com.jh.sdk.SdkManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bubble.shooter.game.match.pop.puzzle.GameAct;
import bubble.shooter.game.match.pop.puzzle.R;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    /** The texts shown in the view and in the views within it. */
    public static String texts(View view) {
        // Text views end the recursion and add their text followed by '|'. The result lists texts
        // in depth-first child order.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        // The ViewGroup check sits in the loop condition, so a view that is neither text nor group
        // adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Clicks the first view within that takes clicks, as a tap on it would. */
    public static boolean clickIn(View view) {
        // A view with its own click listener is clicked and its result returned without looking at
        // its children. Otherwise children are tried depth-first, and the first one that handles a
        // click ends the search.
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickIn(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theWaterfallAdBeatsTheBidShowsItsCardClickAndCloseReachTheGameAndTheNextLoads() throws Exception {
        Activity game = Robolectric.buildActivity(GameAct.class).setup().get();
        WaterfallController ads = (WaterfallController) SdkManager.getInstance().getController("NATIVE");
        runUntil(() -> gameGot("69", "{\"ecpm\":10.0,\"adzType\":3}") && ads.isBidFail());

        AdsManager.getInstance().showNative("NATIVE");
        assertTrue(gameGot("64", "{\"result\":1"));
        View root = game.findViewById(R.id.jh_native_root);
        // The expected string pins both the card's texts and their order.
        assertEquals("Vungle Ad|A native ad for placement NATIVE-196|Open|Close|", texts(root));
        runUntil(() -> gameGot("68", "{\"adzCode\":\"NATIVE\",\"revenue\":10.0}"));
        assertTrue(clickIn(game.findViewById(R.id.jh_nat_game_action)));
        assertTrue(gameGot("71", "{\"adzType\":3}"));
        game.findViewById(R.id.jh_nat_game_close).performClick();
        assertTrue(gameGot("65", "{}"));
        // After the close, the close button can no longer be found in the activity, so the card
        // was removed from the view tree.
        assertNull(game.findViewById(R.id.jh_nat_game_close));
        runUntil(ads::isLoaded);
    }
}
