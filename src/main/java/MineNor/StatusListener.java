/*
 * Callback that receives an integer progress value together with a status text.
 */
package MineNor;

public interface StatusListener {
    void onStatus(int progress, String status);
}
