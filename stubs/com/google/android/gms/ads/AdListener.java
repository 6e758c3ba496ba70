/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads), an ad service that no reachable
 * registry serves with this API. Events of an ad, each empty until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
