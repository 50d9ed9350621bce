/*
 * Inherits all JSON dispatch from DefaultCallbackHelper and overrides only isGameApp, returning
 * true. getInstance builds this class for C_GAME_APP.
 */
package game.callback;

/**
 * The game callback helper of a C_GAME_APP game. No native engine is in this project, so its
 * callbacks reach the game the same way as DefaultCallbackHelper's.
 */
public class GameAppCallbackHelper extends DefaultCallbackHelper {

    @Override
    public boolean isGameApp() {
        return true;
    }
}
