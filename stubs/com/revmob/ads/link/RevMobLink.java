/*
 * Stand-in for the RevMob SDK (com.revmob), an ad service that no reachable registry serves with
 * this API. An ad link: open follows it, which reports a click;
 * autoopen opens it as soon as it is received; cancel drops it.
 */
package com.revmob.ads.link;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.RevMobAd;

public class RevMobLink extends RevMobAd {
    public boolean autoopen;

    public RevMobLink(RevMobAdsListener listener) {
        super(listener);
    }

    @Override
    protected void arrived() {
        if (autoopen)
            open();
    }

    public void open() {
        if (!received || cancelled)
            return;
        RevMob.post(new Runnable() {
            public void run() {
                listener.onRevMobAdClicked();
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
