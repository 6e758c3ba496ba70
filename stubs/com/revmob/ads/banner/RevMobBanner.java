/*
 * Stand-in for the RevMob SDK (com.revmob), an ad service that no reachable registry serves with
 * this API. A banner view: load answers that it was received on the
 * main looper; hide takes it off the screen. Its failure is the network's act, played by calling
 * the listener.
 */
package com.revmob.ads.banner;

import android.app.Activity;
import android.view.View;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;

public class RevMobBanner extends View {
    private final RevMobAdsListener listener;

    public RevMobBanner(Activity activity, RevMobAdsListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void load(String placement) {
        RevMob.post(new Runnable() {
            public void run() {
                listener.onRevMobAdReceived();
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
    }
}
