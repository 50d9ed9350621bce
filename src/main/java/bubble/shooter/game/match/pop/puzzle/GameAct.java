/*
 * Unity-hosted game activity: it removes the title bar, runs the parent setup, then queries the
 * app's restored state.
 */
package bubble.shooter.game.match.pop.puzzle;

import android.os.Bundle;
import android.view.Window;

import com.common.common.UserApp;
import com.unity3d.player.UnityActivity;
import com.unity3d.player.UnityPlayer;

public class GameAct extends UnityActivity {

    protected UnityPlayer mUnityPlayer;
    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        UserApp.curApp().isRestored();
    }

}
