/*
 * Relays user data download and upload outcomes back to the game through GameNotifier. Status is 1
 * for success and 0 for failure, and the key is always included. GameLoginManager passes one
 * shared instance to GameDocProcessor for both directions. Each event is logged before it is
 * forwarded.
 */
package app.game.callback;

import api.GameInfoCallback;

import com.common.account.utils.LoginLogger;
import com.common.game.GameNotifier;

public class GameDocCallback implements GameInfoCallback {

    /**
     * 获取单例实例
     */
    public static GameDocCallback getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onDownloadSuccess(String key, String saveValue) {
        logCallback("回调游戏： 下载用户数据成功 key:" + key);
        GameNotifier.notifyDownloadResult(1, key, saveValue);
    }

    @Override
    public void onDownloadFailed(String key) {
        logCallback("回调游戏： 下载用户数据失败 key:" + key);
        // Failure still sends a value, an empty string, so the game gets the same three fields as
        // on success.
        GameNotifier.notifyDownloadResult(0, key, "");
    }

    @Override
    public void onUploadFailed(String key) {
        logCallback("回调游戏： 上传用户数据失败 key:" + key);
        GameNotifier.notifyUploadResult(0, key);
    }

    @Override
    public void onUploadSuccess(String key) {
        logCallback("回调游戏： 上传用户数据成功 key:" + key);
        GameNotifier.notifyUploadResult(1, key);
    }

    private GameDocCallback() {
    }

    protected void logCallback(String message) {
        LoginLogger.log("V1GameDocCallback ---" + message);
    }

    private static class Holder {
        private static final GameDocCallback INSTANCE = new GameDocCallback();
    }
}
