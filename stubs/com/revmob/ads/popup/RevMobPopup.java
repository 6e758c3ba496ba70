/*
 * Stand-in for the RevMob SDK (com.revmob), an ad service that no reachable registry serves with
 * this API. A popup ad: autoshow shows it as soon as it is received.
 * A click is the person's act, played by calling the listener.
 */
package com.revmob.ads.popup;

import com.revmob.RevMobAdsListener;
import com.revmob.ads.RevMobShownAd;

public class RevMobPopup extends RevMobShownAd {
    public RevMobPopup(RevMobAdsListener listener) {
        super(listener);
    }
}
