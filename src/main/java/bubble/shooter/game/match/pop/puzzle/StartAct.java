/*
 * Launch activity that opens GameAct without animation whether the parent's initialization
 * succeeds or fails.
 */
package bubble.shooter.game.match.pop.puzzle;

import com.common.common.UserApp;
import com.common.game.BaseStartAct;

public class StartAct extends BaseStartAct {



    @Override
    public void initFail() {

        // On failure, the launch is skipped if this activity is already finishing.
        if(isFinishing())
            return;

        UserApp.startActivityNoAnima(StartAct.this, GameAct.class, true,null);
    }

    @Override
    public void initSuccess() {
        UserApp.startActivityNoAnima(StartAct.this, GameAct.class, true,null);
    }
}
