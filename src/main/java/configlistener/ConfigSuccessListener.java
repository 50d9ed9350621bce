/*
 * A single-method interface, so a lambda or method reference can implement it.
 */
package configlistener;

/**
 * Told each time an online config fetch ends: 1 with a new config, 2 when the cached one stays,
 * 0 when the fetch failed.
 */
public interface ConfigSuccessListener {
    void onResult(int result);
}
