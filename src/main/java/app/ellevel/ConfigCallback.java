/*
 * Single-method callback that receives the saved configuration JSON string.
 */
package app.ellevel;

public interface ConfigCallback {
    void result(String config);
}
