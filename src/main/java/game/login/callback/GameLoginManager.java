/*
 * Lazily created singleton that starts a game login, switching accounts when the login state is 1
 * and performing a fresh login otherwise.
 */
package game.login.callback;

import app.account.AccountProcessor;
import gamelogin.BaseLoginManager;

public class GameLoginManager extends BaseLoginManager{
    private GameLoginManager(){}

    public static GameLoginManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class loads on the first getInstance call, giving lazy, thread-safe creation
     * through class initialization.
     */
    private static class InstanceHolder{
        private static final GameLoginManager INSTANCE=new GameLoginManager();
    }

    //游戏登录的开始操作
    public void startLogin()
    {
        // A new callback is made per call, so each attempt starts with auto-reconnect true.
        GameLoginCallback loginCallbackImp=new GameLoginCallback();
        if(AccountProcessor.getInstance().getLoginState()==1)
        {
            log("游戏调用：切换账号");
            loginService.switchAccount(loginCallbackImp);
        }
        else
        {
            log("游戏调用：执行登录逻辑");
            loginService.login(loginCallbackImp);
        }
    }
}
