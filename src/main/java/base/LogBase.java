/*
 * Prefixes each message with the runtime class name, so a subclass's lines are tagged with the
 * subclass rather than LogBase.
 */
package base;

import com.common.account.utils.LoginLogger;

/**
 * Base of the game-facing login managers: their lines go to the login log under the class name.
 */
public class LogBase {

    protected void log(String msg) {
        LoginLogger.log(getClass().getName() + " ---" + msg);
    }
}
