/*
 * Stand-in for the AppLovin MAX SDK (ad services are not rebuilt here): a load or display error.
 */
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
