/*
 * Robolectric tests that drive AdShowRevMob as Unity would. Each test starts with a fresh activity
 * and an empty reply list, then calls the plug-in's Unity-facing methods. It compares what
 * UnityHost.replies collects with expected JSON lines built by states. Because the plug-in posts
 * its work to the main looper, each check first runs that looper, through idle or through replies.
 */
package com.bravatra.AdShowRevMob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravatra.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdShowRevMobTest {
    Activity activity;
    AdShowRevMob revMob;

    /**
     * UnityHost.start clears the kept replies, so no reply from one test is seen in the next.
     */
    @Before
    public void setUp() {
        activity = UnityHost.start();
        revMob = new AdShowRevMob();
    }

    /**
     * Builds one expected reply per state, in the order given; for example, states("banner",
     * "AdRequested") gives AdShowRevMob.Response
     * {"provider":"RevMob","content":"banner","state":"AdRequested"}.
     */
    static List<String> states(String content, String... states) {
        return UnityHost.states("AdShowRevMob", "RevMob", content, states);
    }

    /**
     * Test mode is seen only through the exact log message under the RevMob tag, so a change to
     * that message makes this return false.
     */
    static boolean testModeSet() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RevMob"))
            if (item.msg.equals("testing mode WITH_ADS"))
                return true;
        return false;
    }

    @Test
    public void sessionStartsInTestModeOnlyWhenAsked() {
        revMob.Initialize(false, 15);
        // The session starts on the main looper, so the flag is read only after idle.
        UnityHost.idle();
        assertTrue(UnityHost.<Boolean>field(revMob, "sessionIsRunning"));
        assertFalse(testModeSet());
        revMob.Initialize(true, 15);
        UnityHost.idle();
        assertTrue(testModeSet());
    }

    @Test
    public void bannerIsSizedFromTheScreenAndHidesShowsAndIsDestroyed() {
        revMob.Initialize(false, 20);
        // Kind 1 is the banner here; the tests below use 2, 4 and 6 for fullscreen, popup and
        // link.
        revMob.RequestContent("banner", "place", 1, 0, AdShowRevMob.BANNER_BOTTOM_CENTER);
        // replies idles first, so the request and the banner's arrival both show up in this one
        // list.
        assertEquals(states("banner", "AdRequested", "AdReceived"), UnityHost.replies());
        assertTrue(revMob.IsContentReady("banner"));
        View banner = activity.getWindow().getDecorView().findViewWithTag("RevMobBanner");
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The height is the percentage passed to Initialize (20) of the shorter screen side; on a
        // 320 by 470 pixel screen that is 320 * 20 / 100 = 64.
        int height = Math.min(screen.widthPixels, screen.heightPixels) * 20 / 100;
        assertEquals(height, banner.getLayoutParams().height);
        // The width keeps a 350:50 ratio to the height: 350 * (64 / 50f) = 448.
        assertEquals((int) (350 * (height / 50f)), banner.getLayoutParams().width);
        // The cast needs RelativeLayout params, and BANNER_BOTTOM_CENTER must set
        // ALIGN_PARENT_BOTTOM.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        revMob.HideContent("banner");
        assertEquals(View.INVISIBLE, banner.getVisibility());
        revMob.ShowContent("banner", false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        revMob.DestroyContent("banner");
        assertNull(banner.getParent());
        assertFalse(revMob.IsContentReady("banner"));
    }

    @Test
    public void failedBannerIsRetriedByTheTimer() throws InterruptedException {
        revMob.Initialize(false, 15);
        revMob.RequestContent("banner", "place", 1, 0, AdShowRevMob.BANNER_TOP_LEFT);
        // Drops the first request's replies so that only the failure's reply is compared.
        UnityHost.replies();
        // Plays the network's failure by calling the listener directly; the reply carries a fixed
        // error text rather than the message passed in.
        revMob.bannerListener.onRevMobAdNotReceived("No ad");
        assertEquals(List.of("AdShowRevMob.Response {\"provider\":\"RevMob\",\"content\":\"banner\",\"state\":\"AdFailed\","
                + "\"error\":\"Request did fail!\"}"), UnityHost.replies());
        assertNotNull(revMob.retryTimer);
        // Runs the retry tick at once through reflection instead of waiting for the timer.
        UnityHost.<Runnable>field(revMob, "Timer_Tick").run();
        assertEquals(states("banner", "AdRequested", "AdReceived"), UnityHost.replies());
        assertNull(revMob.retryTimer);
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        // DestroySession is called from a thread other than the main one, as a game thread would
        // call it; anything it throws is kept and asserted absent.
        Thread game = new Thread(new Runnable() {
            public void run() {
                try {
                    revMob.DestroySession();
                } catch (Throwable t) {
                    failure.set(t);
                }
            }
        });
        game.start();
        game.join();
        // The join waits for the thread, and idle then runs what it posted, so the banner is gone
        // before the lookup.
        UnityHost.idle();
        assertNull(failure.get());
        assertNull(activity.getWindow().getDecorView().findViewWithTag("RevMobBanner"));
    }

    @Test
    public void fullscreenPopupAndLinkLoadShowAndHide() {
        revMob.Initialize(false, 15);
        revMob.RequestContent("full", "place", 2, 0, 0);
        assertEquals(states("full", "AdRequested", "AdReceived"), UnityHost.replies());
        assertTrue(revMob.IsContentReady("full"));
        revMob.ShowContent("full", false);
        revMob.HideContent("full");
        assertEquals(states("full", "AdPresented", "AdClosed"), UnityHost.replies());

        revMob.RequestContent("popup", "place", 4, 0, 0);
        revMob.RequestContent("link", "place", 6, 0, 0);
        UnityHost.replies();
        revMob.ShowContent("popup", false);
        // A link answers a show with AdClicked, not AdPresented.
        revMob.ShowContent("link", false);
        List<String> expected = new ArrayList<String>(states("popup", "AdPresented"));
        expected.addAll(states("link", "AdClicked"));
        assertEquals(expected, UnityHost.replies());
        revMob.HideContent("popup");
        assertEquals(states("popup", "AdClosed"), UnityHost.replies());
        revMob.DestroyContent("full");
        revMob.DestroyContent("link");
        // Destroying a fullscreen or a link sends no reply.
        assertTrue(UnityHost.replies().isEmpty());
        assertFalse(revMob.IsContentReady("full"));
    }

    @Test
    public void forcedShowShowsOnArrivalOrAtOnce() {
        revMob.Initialize(false, 15);
        revMob.RequestContent("full", "place", 2, 0, 0);
        // A forced show before arrival presents the ad as soon as it is received.
        revMob.ShowContent("full", true);
        assertEquals(states("full", "AdRequested", "AdReceived", "AdPresented"), UnityHost.replies());
        revMob.RequestContent("ready", "place", 2, 0, 0);
        UnityHost.replies();
        revMob.ShowContent("ready", true);
        assertEquals(states("ready", "AdPresented"), UnityHost.replies());
        revMob.RequestContent("link", "place", 6, 0, 0);
        revMob.ShowContent("link", true);
        assertEquals(states("link", "AdRequested", "AdReceived", "AdClicked"), UnityHost.replies());
        revMob.RequestContent("popup", "place", 4, 0, 0);
        revMob.ShowContent("popup", false);
        // The show and destroy run before the looper does, so the popup never gets AdReceived and
        // the unforced show presents nothing.
        revMob.DestroyContent("popup");
        assertEquals(states("popup", "AdRequested"), UnityHost.replies());
    }
}
