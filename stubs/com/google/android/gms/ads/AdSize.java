/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads): a banner's size in dp; a width of -1
 * fills the screen's width.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * Fixed at 50 dp high in this stub, unlike the SDK, where the smart banner's height depends on
     * the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
