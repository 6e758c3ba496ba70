/*
 * Stand-in for the AppLovin SDK (com.applovin.*), an ad service that no reachable registry serves
 * with this API. An ad's size in dp.
 */
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50);
    public static final AppLovinAdSize MREC = new AppLovinAdSize(300, 250);
    public static final AppLovinAdSize LEADER = new AppLovinAdSize(728, 90);
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize(-1, -1);

    public final int width;
    public final int height;

    AppLovinAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
