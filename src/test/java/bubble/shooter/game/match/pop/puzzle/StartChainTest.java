/*
 * Checks the start chain from the manifest. The application is the GameApp that UserApp reports,
 * of the U3D game type. The start activity finishes and starts GameAct, whose content view holds
 * the UnityPlayer, and nothing is marked as restored.
 */
package bubble.shooter.game.match.pop.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.common.common.AppType;
import com.common.common.UserApp;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void manifestAppOpensSplashThenGame() {
        assertSame(RuntimeEnvironment.getApplication(), UserApp.curApp());
        assertTrue(UserApp.curApp() instanceof GameApp);
        assertEquals(AppType.U3D_GAME_APP, UserApp.getAppType());

        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        // Runs the tasks the start activity posted to the main looper. After that it has finished
        // and fired its next intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(GameAct.class.getName(), next.getComponent().getClassName());

        // GameAct is built with the intent the start activity sent, so it receives exactly what
        // the chain passed on.
        GameAct game = Robolectric.buildActivity(GameAct.class, next).setup().get();
        assertTrue(game.getWindow().getDecorView().findViewById(android.R.id.content) != null);
        assertTrue(((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertFalse(UserApp.curApp().isRestored());
    }
}
