/*
 * A successful download is the only result that carries a value as well as the key.
 */
package api;

/**
 * The game-facing result of a cloud save upload or fetch, always with the save's key.
 */
public interface GameInfoCallback {

    void onDownloadSuccess(String key, String value);

    void onDownloadFailed(String key);

    void onUploadFailed(String key);

    void onUploadSuccess(String key);
}
