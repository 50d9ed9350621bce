package app.account;

import com.common.account.utils.AccountRequest;
import com.common.account.utils.LoginLogger;

import callback.GameDocCallback;
import callback.GameInfoCallback;

public class GameDocProcessor {

    private static class InstanceHolder {
        private static final GameDocProcessor INSTANCE = new GameDocProcessor();
    }

    public static GameDocProcessor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private GameDocProcessor() {
    }

    private void log(String str) {
        LoginLogger.log("GameDocProcessor ---" + str);
    }

    public void uploadGameInfo(String uploadJson, String serverId, boolean isMultiple, GameInfoCallback callback) {
        log(" 上传游戏信息");
        if (AccountProcessor.getInstance().getLoginState() != 1) {
            log(" 用户未登录成功,上传游戏信息失败");
            callback.onUploadComplete(uploadJson);
            return;
        }
        AccountRequest.getInstance().uploadGameDoc(uploadJson, serverId, isMultiple, new GameDocCallback() {
            @Override
            public void onSuccess(String message) {
                callback.onUploadComplete(message);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onUploadError(code);
            }
        });
    }

    public void fetchGameInfo(String serverId, GameInfoCallback callback) {
        log(" 下拉游戏信息 " + serverId);
        if (AccountProcessor.getInstance().getLoginState() != 1) {
            log(" 用户未登录成功，信息获取失败");
            callback.onFetchComplete(serverId);
            return;
        }
        AccountRequest.getInstance().fetchGameDoc(serverId, new GameDocCallback() {
            @Override
            public void onSuccess(String message) {
                callback.onFetchComplete(message);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFetchError(code, message);
            }
        });
    }
}
