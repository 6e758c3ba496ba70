/*
 * Stand-in for the AppLovin SDK (com.applovin.*), an ad service that no reachable registry serves
 * with this API. Serves the next ad of a size, on the main looper after the call returns. A load
 * waits in waiting until then; a test that plays the network's failure takes it from there and
 * calls its listener.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AppLovinAdService {
    private final List<AppLovinAdLoadListener> waiting = new ArrayList<AppLovinAdLoadListener>();

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        waiting.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (waiting.remove(listener))
                    listener.adReceived(new AppLovinAd());
            }
        });
    }
}
