/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk), an ad service that no reachable registry
 * serves with this API. Started with an app id and a delegate, it caches interstitials, rewarded
 * videos and the more-apps wall by location and shows them, answering through the delegate on the
 * main looper. Back closes what is shown; a click, a failure or a video's reward are the
 * network's or a person's acts, played by calling the delegate. onDestroy ends the session.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final char INTERSTITIAL = 'I', MORE_APPS = 'M', REWARDED_VIDEO = 'V';

    private static Activity activity;
    private static ChartboostDelegate delegate;
    /** Kind and location of each cached ad, e.g. "IMain Menu". */
    private static final Set<String> cached = new HashSet<String>();
    private static String shown;

    /**
     * The app id and signature are ignored, so any pair starts a session in this stub. Chartboost
     * itself checks them with its servers.
     */
    public static void startWithAppId(Activity hostActivity, String appId, String appSignature) {
        activity = hostActivity;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setImpressionsUseActivities(boolean useActivities) {
    }

    public static void onCreate(Activity hostActivity) {
    }

    public static void onStart(Activity hostActivity) {
    }

    public static void onStop(Activity hostActivity) {
    }

    public static void onDestroy(Activity hostActivity) {
        activity = null;
        delegate = null;
        cached.clear();
        shown = null;
    }

    public static boolean onBackPressed() {
        if (shown == null || delegate == null)
            return false;
        String location = shown.substring(1);
        char kind = shown.charAt(0);
        shown = null;
        if (kind == INTERSTITIAL) {
            delegate.didCloseInterstitial(location);
            delegate.didDismissInterstitial(location);
        } else if (kind == MORE_APPS) {
            delegate.didCloseMoreApps(location);
            delegate.didDismissMoreApps(location);
        } else {
            delegate.didCloseRewardedVideo(location);
            delegate.didDismissRewardedVideo(location);
        }
        return true;
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(INTERSTITIAL + location);
    }

    public static void cacheInterstitial(final String location) {
        if (started() && delegate.shouldRequestInterstitial(location))
            cache(INTERSTITIAL, location, () -> delegate.didCacheInterstitial(location));
    }

    public static void showInterstitial(final String location) {
        if (started() && delegate.shouldDisplayInterstitial(location))
            show(INTERSTITIAL, location, () -> delegate.didDisplayInterstitial(location));
    }

    public static boolean hasMoreApps(String location) {
        return cached.contains(MORE_APPS + location);
    }

    public static void cacheMoreApps(final String location) {
        if (started() && delegate.shouldRequestMoreApps(location))
            cache(MORE_APPS, location, () -> delegate.didCacheMoreApps(location));
    }

    public static void showMoreApps(final String location) {
        if (started() && delegate.shouldDisplayMoreApps(location))
            show(MORE_APPS, location, () -> delegate.didDisplayMoreApps(location));
    }

    public static boolean hasRewardedVideo(String location) {
        return cached.contains(REWARDED_VIDEO + location);
    }

    public static void cacheRewardedVideo(final String location) {
        if (started())
            cache(REWARDED_VIDEO, location, () -> delegate.didCacheRewardedVideo(location));
    }

    public static void showRewardedVideo(final String location) {
        if (started() && delegate.shouldDisplayRewardedVideo(location))
            show(REWARDED_VIDEO, location, () -> delegate.didDisplayRewardedVideo(location));
    }

    private static boolean started() {
        return activity != null && delegate != null;
    }

    private static void cache(final char kind, final String location, final Runnable didCache) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started())
                return;
            cached.add(kind + location);
            didCache.run();
        });
    }

    /** A cached ad is used up by its show; an uncached one is fetched and shown. */
    private static void show(final char kind, final String location, final Runnable didDisplay) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started())
                return;
            cached.remove(kind + location);
            shown = kind + location;
            didDisplay.run();
        });
    }
}
