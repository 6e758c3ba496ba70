/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads): a full-screen ad. A load answers on
 * the main looper; show reports the ad opened. Closing it or leaving the app through it is the
 * person's act, played by calling the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Without an ad unit id this stub reports a failed load; the SDK throws
        // IllegalStateException from loadAd instead.
        AdRequest.answer(adUnitId, new Runnable() {
            public void run() {
                loaded = true;
                adListener.onAdLoaded();
            }
        }, new Runnable() {
            public void run() {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                adListener.onAdOpened();
            }
        });
    }
}
