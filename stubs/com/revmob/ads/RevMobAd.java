/*
 * Stand-in for the RevMob SDK (com.revmob), an ad service that no reachable registry serves with
 * this API. One ad of a placement: load answers that it was
 * received, then arrived() lets the ad act as it was asked to beforehand.
 */
package com.revmob.ads;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;

public abstract class RevMobAd {
    protected final RevMobAdsListener listener;
    protected boolean received;
    protected boolean cancelled;

    protected RevMobAd(RevMobAdsListener listener) {
        this.listener = listener;
    }

    public void load(String placement) {
        RevMob.post(new Runnable() {
            public void run() {
                if (cancelled)
                    return;
                received = true;
                listener.onRevMobAdReceived();
                arrived();
            }
        });
    }

    protected abstract void arrived();
}
