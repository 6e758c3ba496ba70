/*
 * Stand-in for the RevMob SDK (com.revmob), an ad service that no reachable registry serves with
 * this API. The session: started with a listener that hears it
 * started, it makes the ads. Every answer comes on the main looper after the call returns.
 */
package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.revmob.ads.link.RevMobLink;
import com.revmob.ads.popup.RevMobPopup;

public class RevMob {
    public static RevMob startWithListener(Activity activity, final RevMobAdsListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onRevMobSessionIsStarted();
            }
        });
        return new RevMob();
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Only logs in this stub; in the SDK the testing mode decides whether test ads are served.
     */
    public void setTestingMode(RevMobTestingMode mode) {
        Log.i("RevMob", "testing mode " + mode);
    }

    public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
        return new RevMobFullscreen(listener);
    }

    public RevMobPopup createPopup(Activity activity, RevMobAdsListener listener) {
        return new RevMobPopup(listener);
    }

    public RevMobLink createAdLink(Activity activity, RevMobAdsListener listener) {
        return new RevMobLink(listener);
    }

    public RevMobBanner createBanner(Activity activity, RevMobAdsListener listener) {
        return new RevMobBanner(activity, listener);
    }
}
