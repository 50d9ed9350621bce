package app.account;

import com.common.account.utils.AccountRequest;
import com.common.account.utils.LoginLogger;

import callback.GameDocCallback;
import api.GameInfoCallback;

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
            callback.onUploadFailed(uploadJson);
            return;
        }
        AccountRequest.getInstance().uploadGameDoc(uploadJson, serverId, isMultiple, new GameDocCallback() {
            @Override
            public void onSuccess(String message) {
                callback.onUploadSuccess(uploadJson);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onUploadFailed(uploadJson);
            }
        });
    }

    public void fetchGameInfo(String serverId, GameInfoCallback callback) {
        log(" 下拉游戏信息 " + serverId);
        if (AccountProcessor.getInstance().getLoginState() != 1) {
            log(" 用户未登录成功，信息获取失败");
            callback.onDownloadFailed(serverId);
            return;
        }
        AccountRequest.getInstance().fetchGameDoc(serverId, new GameDocCallback() {
            @Override
            public void onSuccess(String message) {
                callback.onDownloadSuccess(serverId, message);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onDownloadFailed(serverId);
            }
        });
    }
}
