/*
 * Tests AdShowAppLovin under Robolectric by calling its package-visible listeners, its timer field
 * and the SDK ad service directly. Banners are placed by corner and size, hidden, shown and
 * destroyed. A failed banner is re-requested through a retry timer that clears itself after it
 * runs. Two interstitial requests share one load. Showing, closing or clicking it reports AdUsed
 * for the other request, and a failed load fails both requests. Initialize in setUp must run first
 * so the SDK field is set.
 */
package com.bravatra.AdShowAppLovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.bravatra.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdShowAppLovinTest {
    Activity activity;
    AdShowAppLovin appLovin;

    @Before
    public void setUp() {
        activity = UnityHost.start();
        appLovin = new AdShowAppLovin();
        appLovin.Initialize();
    }

    static List<String> states(String content, String... states) {
        return UnityHost.states("AdShowAppLovin", "AppLovin", content, states);
    }

    View banner() {
        return activity.getWindow().getDecorView().findViewWithTag("AppLovinBanner");
    }

    @Test
    public void startedSdkServesABannerAtItsCorner() {
        // Initialize must leave the SDK instance in the appLovin field; every later request
        // depends on it.
        assertNotNull(appLovin.appLovin);
        appLovin.RequestContent("banner", "main", 1, AdShowAppLovin.ADSIZE_IAB_MRECT, AdShowAppLovin.BANNER_TOP_RIGHT);
        assertEquals(states("banner", "AdRequested", "AdReceived", "AdPresented"), UnityHost.replies());
        assertTrue(appLovin.IsContentReady("banner"));
        View banner = banner();
        assertEquals(250, banner.getHeight());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        // The right edge is checked in window coordinates: content's left plus its width must
        // equal the banner's left plus its width, so the banner ends flush with the content view
        // on the right.
        View content = activity.findViewById(android.R.id.content);
        int[] at = new int[2], contentAt = new int[2];
        banner.getLocationInWindow(at);
        content.getLocationInWindow(contentAt);
        assertEquals(contentAt[0] + content.getWidth(), at[0] + banner.getWidth());

        appLovin.HideContent("banner");
        assertEquals(View.INVISIBLE, banner.getVisibility());
        appLovin.ShowContent("banner", false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        appLovin.DestroyContent("banner");
        assertNull(banner.getParent());
        assertFalse(appLovin.IsContentReady("banner"));
    }

    @Test
    public void failedBannerIsRetriedByTheTimer() {
        appLovin.RequestContent("banner", "main", 1, AdShowAppLovin.ADSIZE_BANNER, AdShowAppLovin.BANNER_BOTTOM_LEFT);
        UnityHost.replies();
        // Error 204 is reported as "Request did fail!" and leaves a retry timer in place.
        appLovin.bannerLoadListener.failedToReceiveAd(204);
        assertEquals(Arrays.asList("AdShowAppLovin.Response {\"provider\":\"AppLovin\",\"content\":\"banner\","
                + "\"state\":\"AdFailed\",\"error\":\"Request did fail!\"}"), UnityHost.replies());
        assertNotNull(appLovin.retryTimer);
        // Runs the tick Runnable read from the private field by hand. It re-requests the banner,
        // which now succeeds, and then retryTimer is null again.
        UnityHost.<Runnable>field(appLovin, "Timer_Tick").run();
        assertEquals(states("banner", "AdRequested", "AdReceived", "AdPresented"), UnityHost.replies());
        assertNull(appLovin.retryTimer);
    }

    /** Requests "first" and "second", which share one load; both are Received. */
    void requestTwoInterstitials() {
        appLovin.RequestContent("first", "main", 2, 0, 0);
        appLovin.RequestContent("second", "main", 2, 0, 0);
        List<String> replies = UnityHost.replies();
        assertEquals(states("first", "AdRequested"), replies.subList(0, 1));
        assertEquals(states("second", "AdRequested"), replies.subList(1, 2));
        List<String> received = new ArrayList<String>(states("first", "AdReceived"));
        received.addAll(states("second", "AdReceived"));
        // The first two replies must be in request order, but the two AdReceived replies may come
        // in either order, so they are compared as sets.
        assertEquals(new HashSet<String>(received), new HashSet<String>(replies.subList(2, 4)));
    }

    @Test
    public void sharedInterstitialIsShownForOneAndUsedForTheOther() {
        requestTwoInterstitials();
        assertTrue(appLovin.IsContentReady("second"));
        appLovin.ShowContent("first", false);
        assertEquals(states("first", "AdPresented"), UnityHost.replies());
        // Hiding the shared ad reports AdUsed for "second" before AdClosed for "first", and
        // "second" is no longer ready.
        appLovin.interstitialDisplayListener.adHidden(null);
        List<String> expected = new ArrayList<String>(states("second", "AdUsed"));
        expected.addAll(states("first", "AdClosed"));
        assertEquals(expected, UnityHost.replies());
        assertFalse(appLovin.IsContentReady("second"));
    }

    @Test
    public void clickOnTheSharedInterstitialUsesTheOther() {
        requestTwoInterstitials();
        appLovin.ShowContent("second", false);
        UnityHost.replies();
        // A click while "second" is showing reports AdUsed for "first", then AdClicked for
        // "second".
        appLovin.interstitialClickListener.adClicked(null);
        List<String> expected = new ArrayList<String>(states("first", "AdUsed"));
        expected.addAll(states("second", "AdClicked"));
        assertEquals(expected, UnityHost.replies());
    }

    @Test
    public void failedSharedLoadFailsEveryWaitingRequest() {
        appLovin.RequestContent("first", "main", 2, 0, 0);
        appLovin.RequestContent("second", "main", 2, 0, 0);
        // Reads the ad service's "waiting" list of pending load listeners and fails the first one.
        // Both requests share that load, so replies 2 and 3 are both failures, and a size of 4
        // rules out any further reply.
        List<AppLovinAdLoadListener> waiting = UnityHost.field(appLovin.appLovin.getAdService(), "waiting");
        waiting.remove(0).failedToReceiveAd(204);
        List<String> replies = UnityHost.replies();
        String failed = "\"state\":\"AdFailed\",\"error\":\"Request did fail!\"}";
        assertTrue(replies.get(2).endsWith(failed) && replies.get(3).endsWith(failed));
        assertEquals(4, replies.size());
        assertFalse(appLovin.IsContentReady("first"));
    }
}
