/*
 * Stand-in for the AppLovin SDK (com.applovin.*), an ad service that no reachable registry serves
 * with this API. Serves the next ad of a size, on the main looper after
 * the call returns; the network's failures are played by calling the listener.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.adReceived(new AppLovinAd());
            }
        });
    }
}
