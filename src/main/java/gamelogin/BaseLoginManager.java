/*
 * Gives every login manager that extends it the one shared login facade, taken from its singleton
 * when the manager is built.
 */
package gamelogin;

import base.LogBase;
import sdk.LoginSdk;

/**
 * Base of the V1.5 game login manager: its logins go through the login facade.
 */
public class BaseLoginManager extends LogBase {

    protected final LoginSdk loginService = LoginSdk.getInstance();
}
