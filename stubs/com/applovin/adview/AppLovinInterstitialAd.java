/*
 * Stand-in for the AppLovin SDK (com.applovin.*), an ad service that no reachable registry serves
 * with this API. Makes the dialog that shows interstitials.
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new AppLovinInterstitialAdDialog();
    }
}
