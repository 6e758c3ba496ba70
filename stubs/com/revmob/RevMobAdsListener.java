/*
 * Stand-in for the RevMob SDK (com.revmob), an ad service that no reachable registry serves with
 * this API. The events of the session and of one ad.
 */
package com.revmob;

public interface RevMobAdsListener {
    void onRevMobSessionIsStarted();

    void onRevMobSessionNotStarted(String message);

    void onRevMobEulaIsShown();

    void onRevMobEulaWasAcceptedAndDismissed();

    void onRevMobEulaWasRejected();

    void onRevMobAdClicked();

    void onRevMobAdDismiss();

    void onRevMobAdDisplayed();

    void onRevMobAdNotReceived(String message);

    void onRevMobAdReceived();
}
