/*
 * Stand-in for the RevMob SDK (com.revmob), an ad service that no reachable registry serves with
 * this API. What the fullscreen and popup ads share: autoshow shows the ad as soon as it is
 * received. A shown ad reports itself displayed, and dismissed when it is hidden; hiding it
 * before it arrives cancels the load.
 */
package com.revmob.ads;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;

public abstract class RevMobShownAd extends RevMobAd {
    public boolean autoshow;
    private boolean shown;

    protected RevMobShownAd(RevMobAdsListener listener) {
        super(listener);
    }

    @Override
    protected void arrived() {
        if (autoshow)
            show();
    }

    public void show() {
        if (!received || shown)
            return;
        shown = true;
        RevMob.post(new Runnable() {
            public void run() {
                listener.onRevMobAdDisplayed();
            }
        });
    }

    public void hide() {
        cancelled = true;
        if (!shown)
            return;
        shown = false;
        RevMob.post(new Runnable() {
            public void run() {
                listener.onRevMobAdDismiss();
            }
        });
    }
}
