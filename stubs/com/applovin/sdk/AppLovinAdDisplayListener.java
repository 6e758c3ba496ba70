/*
 * Stand-in for the AppLovin SDK (com.applovin.*), an ad service that no reachable registry serves
 * with this API.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
