/*
 * Builds one adapter per LoginFormat when the class loads, keyed by login type. FB, GOOGLE and
 * GOOGLE_GAME_SERVICE get the third-party adapter and every other format the credential one. Each
 * adapter is made only once, so callbacks set on it stay for all its later logins.
 */
package com.common.account.adapter;

import com.common.account.utils.LoginFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the one adapter of each login type, by its login type name; null for an unknown one.
 */
public class LoginAdapterManager {

    private static final LoginAdapterManager INSTANCE = new LoginAdapterManager();

    private final Map<String, AbstractLoginAdapter> adapters = new HashMap<>();

    private LoginAdapterManager() {
        for (LoginFormat format : LoginFormat.values()) {
            boolean thirdParty = format == LoginFormat.FB || format == LoginFormat.GOOGLE
                    || format == LoginFormat.GOOGLE_GAME_SERVICE;
            // If two formats shared a login type, the later one in values() would replace the
            // earlier in the map.
            adapters.put(format.getLoginType(),
                    thirdParty ? new ThirdPartyLoginAdapter(format) : new CredentialLoginAdapter(format));
        }
    }

    public static LoginAdapterManager getInstance() {
        return INSTANCE;
    }

    public AbstractLoginAdapter getAdapter(String loginType) {
        return adapters.get(loginType);
    }
}
