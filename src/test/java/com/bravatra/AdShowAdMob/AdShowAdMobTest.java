/*
 * Drives AdShowAdMob through its lifecycle under Robolectric, firing its AdMob listeners directly
 * and reading replies from UnityHost. Banner tests find the ad view by its "AdMobView" tag and
 * check its size, its corner rules and its parent overlay. They also cover hide, show, destroy,
 * replacement and session pause. Interstitial tests cover loading, showing, forced show, closing,
 * clicking and failure texts. A request with an empty unit id fails straight away, while a load
 * error arrives through the listener. Initialize is called in setUp before any request.
 */
package com.bravatra.AdShowAdMob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravatra.UnityHost;
import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdShowAdMobTest {
    Activity activity;
    AdShowAdMob adMob;

    @Before
    public void setUp() {
        activity = UnityHost.start();
        adMob = new AdShowAdMob();
        adMob.Initialize();
    }

    /**
     * Builds the expected replies for one content name, one entry per state, so a test can compare
     * a whole list at once.
     */
    static List<String> states(String content, String... states) {
        return UnityHost.states("AdShowAdMob", "AdMob", content, states);
    }

    /**
     * Copies rest before inserting, so the list passed in is left unchanged. The given reply
     * becomes element 0.
     */
    static List<String> with(String first, List<String> rest) {
        List<String> all = new ArrayList<String>(rest);
        all.add(0, first);
        return all;
    }

    View banner() {
        // Looks the banner up from the decor view by tag. It returns null once the view has been
        // removed, which DestroySession relies on.
        return activity.getWindow().getDecorView().findViewWithTag("AdMobView");
    }

    @Test
    public void bannerLoadsAtItsCornerHidesShowsAndIsDestroyed() {
        adMob.AddTestDevice("device-1");
        // MRECT gives a 250-pixel-high view. BOTTOM_CENTER is split in two: an ALIGN_PARENT_BOTTOM
        // rule on the banner and horizontal-center gravity on the overlay that holds it.
        adMob.RequestContent("banner", "unit-1", 1, AdShowAdMob.ADSIZE_IAB_MRECT, AdShowAdMob.BANNER_BOTTOM_CENTER);
        assertEquals(with("AdShowAdMob.Response AdMob-banner-AdRequested", states("banner", "AdReceived", "AdPresented")),
                UnityHost.replies());
        assertTrue(adMob.IsContentReady("banner"));
        View banner = banner();
        RelativeLayout overlay = (RelativeLayout) banner.getParent();
        assertEquals(250, banner.getHeight());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so only the centering is
        // compared.
        assertEquals(Gravity.CENTER_HORIZONTAL, overlay.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        adMob.HideContent("banner");
        assertEquals(View.INVISIBLE, banner.getVisibility());
        adMob.ShowContent("banner", false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        adMob.DestroyContent("banner");
        assertEquals(Arrays.asList("AdShowAdMob.Response AdMob-banner-AdDestroyed"), UnityHost.replies());
        // Destroying the banner detaches both the banner from the overlay and the overlay from the
        // window.
        assertNull(banner.getParent());
        assertNull(overlay.getParent());
        assertFalse(adMob.IsContentReady("banner"));
    }

    @Test
    public void hiddenBannerReportsReceivedTwice() {
        adMob.RequestContent("banner", "unit-1", 1, AdShowAdMob.ADSIZE_BANNER, AdShowAdMob.BANNER_TOP_LEFT);
        adMob.HideContent("banner");
        // Because the banner is hidden right after the request, the second reply is AdReceived
        // again instead of AdPresented.
        assertEquals(with("AdShowAdMob.Response AdMob-banner-AdRequested", states("banner", "AdReceived", "AdReceived")),
                UnityHost.replies());
        assertEquals(View.INVISIBLE, banner().getVisibility());
    }

    @Test
    public void requestWithAnotherSizeReplacesTheBanner() {
        adMob.RequestContent("banner", "unit-1", 1, AdShowAdMob.ADSIZE_BANNER, AdShowAdMob.BANNER_TOP_LEFT);
        // Drains the first request's replies, so the next check sees only those of the
        // replacement.
        UnityHost.replies();
        View first = banner();
        adMob.RequestContent("banner", "unit-1", 1, AdShowAdMob.ADSIZE_IAB_LEADERBOARD, AdShowAdMob.BANNER_TOP_LEFT);
        assertEquals(with("AdShowAdMob.Response AdMob-banner-AdRequested", states("banner", "AdReceived", "AdPresented")),
                UnityHost.replies());
        // A request with a different size (leaderboard, 90 pixels high) detaches the old view and
        // installs a new one.
        assertNull(first.getParent());
        assertNotSame(first, banner());
        assertEquals(90, banner().getHeight());
    }

    @Test
    public void sessionPausesResumesAndDeletesTheBanner() {
        adMob.RequestContent("banner", "unit-1", 1, AdShowAdMob.ADSIZE_BANNER, AdShowAdMob.BANNER_TOP_LEFT);
        adMob.StopSession();
        // While the session is stopped, only AdRequested is reported. AdReceived and AdPresented
        // come once StartSession runs.
        assertEquals(Arrays.asList("AdShowAdMob.Response AdMob-banner-AdRequested"), UnityHost.replies());
        adMob.StartSession();
        assertEquals(states("banner", "AdReceived", "AdPresented"), UnityHost.replies());
        adMob.DestroySession();
        assertNull(banner());
        assertFalse(adMob.IsContentReady("banner"));
    }

    @Test
    public void interstitialLoadsShowsAndIsDroppedWhenClosed() {
        adMob.RequestContent("inter", "unit-2", 2, 0, 0);
        assertEquals(states("inter", "AdRequested", "AdReceived"), UnityHost.replies());
        assertTrue(adMob.IsContentReady("inter"));
        adMob.ShowContent("inter", false);
        assertEquals(states("inter", "AdPresented"), UnityHost.replies());
        // Reads the private listener field, so the test can fire SDK callbacks on the interstitial
        // by hand.
        AdListener listener = UnityHost.field(adMob, "adInterstitialListener");
        listener.onAdClosed();
        assertEquals(states("inter", "AdClosed"), UnityHost.replies());
        assertFalse(adMob.IsContentReady("inter"));
    }

    @Test
    public void forcedShowShowsTheInterstitialOnArrival() {
        adMob.RequestContent("inter", "unit-2", 2, 0, 0);
        // Forcing the show before the ad has arrived makes AdPresented follow AdReceived with no
        // second ShowContent call.
        adMob.ShowContent("inter", true);
        assertEquals(states("inter", "AdRequested", "AdReceived", "AdPresented"), UnityHost.replies());
    }

    @Test
    public void failedOrClickedInterstitialIsDroppedWithItsErrorText() {
        // An empty unit id yields AdFailed with "Invalid request!" during the request call itself.
        adMob.RequestContent("inter", "", 2, 0, 0);
        assertEquals(Arrays.asList(states("inter", "AdRequested").get(0), "AdShowAdMob.Response {\"provider\":\"AdMob\","
                + "\"content\":\"inter\",\"state\":\"AdFailed\",\"error\":\"Invalid request!\"}"), UnityHost.replies());
        assertFalse(adMob.IsContentReady("inter"));

        // The listener is read once and used after later requests, so the test assumes that
        // RequestContent does not replace this field. Error code 3 is expected to map to "No
        // fill!".
        AdListener listener = UnityHost.field(adMob, "adInterstitialListener");
        adMob.RequestContent("inter", "unit-2", 2, 0, 0);
        listener.onAdFailedToLoad(3);
        assertEquals(Arrays.asList(states("inter", "AdRequested").get(0), "AdShowAdMob.Response {\"provider\":\"AdMob\","
                + "\"content\":\"inter\",\"state\":\"AdFailed\",\"error\":\"No fill!\"}"), UnityHost.replies());

        adMob.RequestContent("inter", "unit-2", 2, 0, 0);
        UnityHost.replies();
        // Leaving the application is reported as AdClicked and drops the interstitial, just as
        // closing it does.
        listener.onAdLeftApplication();
        assertEquals(states("inter", "AdClicked"), UnityHost.replies());
        assertFalse(adMob.IsContentReady("inter"));
    }
}
