/*
 * Each login view's own callback interface extends this one and adds the actions of its buttons.
 */
package callback;

/**
 * The callback of a login view: closed by the user, or not shown because no view is there.
 */
public interface LoginCallback {

    void onDisMiss();

    void onNoUiMiss();
}
