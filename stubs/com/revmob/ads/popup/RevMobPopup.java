/*
 * Stand-in for the RevMob SDK (com.revmob), an ad service that no reachable registry serves with
 * this API. A popup ad: show reports it displayed, hide dismissed;
 * autoshow shows it as soon as it is received. A click is the person's act, played by calling
 * the listener.
 */
package com.revmob.ads.popup;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.RevMobAd;

public class RevMobPopup extends RevMobAd {
    public boolean autoshow;
    private boolean shown;

    public RevMobPopup(RevMobAdsListener listener) {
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
