/*
 * Uploads and downloads per-key game data through AccountRequest, reporting each outcome to the
 * caller's callback under the same key. Both operations require full login state, so a token
 * without in-memory login data is rejected before any request.
 */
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

    public void uploadGameInfo(String key, String value, boolean isBase64, GameInfoCallback callback) {
        log(" 上传游戏信息");
        // State 1 is required; state 2 (token only) fails immediately without a network call.
        if (AccountProcessor.getInstance().getLoginState() != 1) {
            log(" 用户未登录成功,上传游戏信息失败");
            callback.onUploadFailed(key);
            return;
        }
        AccountRequest.getInstance().uploadGameDoc(key, value, isBase64, new GameDocCallback() {
            @Override
            public void onSuccess(String message) {
                callback.onUploadSuccess(key);
            }

            @Override
            public void onFailure(String code, String message) {
                // The server error code and message are dropped; the caller only learns which key
                // failed.
                callback.onUploadFailed(key);
            }
        });
    }

    public void fetchGameInfo(String key, GameInfoCallback callback) {
        log(" 下拉游戏信息 " + key);
        if (AccountProcessor.getInstance().getLoginState() != 1) {
            log(" 用户未登录成功，信息获取失败");
            callback.onDownloadFailed(key);
            return;
        }
        AccountRequest.getInstance().fetchGameDoc(key, new GameDocCallback() {
            @Override
            public void onSuccess(String message) {
                // The server message is passed through as the downloaded value.
                callback.onDownloadSuccess(key, message);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onDownloadFailed(key);
            }
        });
    }
}
