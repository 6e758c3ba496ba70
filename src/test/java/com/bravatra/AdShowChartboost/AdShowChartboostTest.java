/*
 * Exercises AdShowChartboost under Robolectric by calling its ChartboostDelegate callbacks
 * directly. Location strings are mapped from numbers to names, and "3" maps to the "Main Menu"
 * name used in the callbacks. Content types 1, 2, 3 and 5 are used. The tests cover caching with
 * and without an app id or session, interstitial back-closing and clicks, rewarded video rewards,
 * a forced wall, and failure texts. One test also calls BackButtonDown from a second thread while
 * requests run on the test thread. start() runs Initialize and then UnityHost.idle before any
 * request that should be cached.
 */
package com.bravatra.AdShowChartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravatra.UnityHost;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdShowChartboostTest {
    static final String MAIN_MENU = "Main Menu";
    AdShowChartboost chartboost;
    ChartboostDelegate delegate;

    @Before
    public void setUp() {
        UnityHost.start();
        // Chartboost.onDestroy(null) runs before every adapter is built, so each test begins after
        // a destroy call.
        Chartboost.onDestroy(null);
        chartboost = new AdShowChartboost();
        // The adapter's delegate is kept so tests can raise SDK events without the SDK.
        delegate = chartboost.chartboostDelegate;
    }

    void start() {
        chartboost.Initialize("app-id", "app-signature");
        // Idling after Initialize runs any work it posted before the test continues.
        UnityHost.idle();
    }

    static List<String> states(String content, String... states) {
        return UnityHost.states("AdShowChartboost", "Chartboost", content, states);
    }

    static String failed(String content, String error) {
        return "AdShowChartboost.Response {\"provider\":\"Chartboost\",\"content\":\"" + content
                + "\",\"state\":\"AdFailed\",\"error\":\"" + error + "\"}";
    }

    @Test
    public void locationsAreNamedByNumber() {
        // Known numbers map to names ("3" is "Main Menu", "16" is "Quit"). Anything outside that
        // range, empty or null gives "Default".
        assertEquals("Default", chartboost.ConvertLocation("0"));
        assertEquals(MAIN_MENU, chartboost.ConvertLocation("3"));
        assertEquals("Quit", chartboost.ConvertLocation("16"));
        assertEquals("Default", chartboost.ConvertLocation("17"));
        assertEquals("Default", chartboost.ConvertLocation(""));
        assertEquals("Default", chartboost.ConvertLocation(null));
    }

    @Test
    public void withoutAnIdOrAfterDestroyNothingIsCached() {
        // With a null app id, the request reports only AdRequested and nothing is cached.
        chartboost.Initialize(null, "app-signature");
        chartboost.RequestContent("inter", "3", 2, 0, 0);
        assertEquals(states("inter", "AdRequested"), UnityHost.replies());

        start();
        chartboost.StopSession();
        chartboost.StartSession();
        chartboost.RequestContent("inter", "3", 2, 0, 0);
        // After start and a stop/start cycle, this repeat request for "inter" reports only
        // AdReceived.
        assertEquals(states("inter", "AdReceived"), UnityHost.replies());
        // After DestroySession, a new request reports AdRequested but never becomes ready.
        chartboost.DestroySession();
        chartboost.RequestContent("video", "3", 3, 0, 0);
        assertEquals(states("video", "AdRequested"), UnityHost.replies());
        assertFalse(chartboost.IsContentReady("video"));
    }

    @Test
    public void interstitialIsCachedShownClosedByBackAndClicked() {
        start();
        chartboost.RequestContent("inter", "3", 2, 0, 0);
        assertEquals(states("inter", "AdRequested", "AdReceived"), UnityHost.replies());
        assertTrue(chartboost.IsContentReady("inter"));
        // Requesting an already cached interstitial again still reports both AdRequested and
        // AdReceived.
        chartboost.RequestContent("inter", "3", 2, 0, 0);
        assertEquals(states("inter", "AdRequested", "AdReceived"), UnityHost.replies());
        chartboost.ShowContent("inter", false);
        assertEquals(states("inter", "AdPresented"), UnityHost.replies());
        chartboost.BackButtonDown();
        assertEquals(states("inter", "AdClosed"), UnityHost.replies());
        // Nothing is showing any more, so a second back press sends no reply. A later click is
        // still reported.
        chartboost.BackButtonDown();
        assertTrue(UnityHost.replies().isEmpty());
        delegate.didClickInterstitial(MAIN_MENU);
        assertEquals(states("inter", "AdClicked"), UnityHost.replies());
    }

    @Test
    public void backOnTheGameThreadWhileRequestsArriveOnTheUiThread() throws InterruptedException {
        start();
        final AtomicBoolean done = new AtomicBoolean();
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Thread game = new Thread(new Runnable() {
            public void run() {
                try {
                    while (!done.get())
                        chartboost.BackButtonDown();
                } catch (Throwable t) {
                    failure.set(t);
                }
            }
        });
        game.start();
        for (int i = 0; i < 2000 && failure.get() == null; i++) {
            chartboost.RequestContent("banner" + i, "3", 1, 0, 0);
            UnityHost.idle();
        }
        done.set(true);
        game.join();
        assertNull(failure.get());
    }

    @Test
    public void rewardedVideoReportsItsReward() {
        start();
        chartboost.RequestContent("video", "3", 3, 0, 0);
        // Showing before the ad is received produces no AdPresented; only the second ShowContent
        // presents it.
        chartboost.ShowContent("video", false);
        assertEquals(states("video", "AdRequested", "AdReceived"), UnityHost.replies());
        chartboost.ShowContent("video", false);
        assertEquals(states("video", "AdPresented"), UnityHost.replies());
        // The reward arrives as the string "10" in a JSON reply, sent before AdClosed.
        delegate.didCompleteRewardedVideo(MAIN_MENU, 10);
        delegate.didCloseRewardedVideo(MAIN_MENU);
        assertEquals(Arrays.asList("AdShowChartboost.Response {\"provider\":\"Chartboost\",\"content\":\"video\","
                + "\"state\":\"AdRewarded\",\"reward\":\"10\"}", states("video", "AdClosed").get(0)), UnityHost.replies());
        delegate.didClickRewardedVideo(MAIN_MENU);
        assertEquals(states("video", "AdClicked"), UnityHost.replies());
    }

    @Test
    public void forcedWallIsShownUncachedAndDestroyedWallHearsNothing() {
        start();
        // Type 5 shown with force reports AdPresented without a separate cache step.
        chartboost.RequestContent("wall", "3", 5, 0, 0);
        chartboost.ShowContent("wall", true);
        assertEquals(states("wall", "AdRequested", "AdReceived", "AdPresented"), UnityHost.replies());
        chartboost.BackButtonDown();
        delegate.didClickMoreApps(MAIN_MENU);
        assertEquals(states("wall", "AdClosed", "AdClicked"), UnityHost.replies());
        // After DestroyContent, a close callback for the wall sends nothing and the wall is not
        // ready.
        chartboost.DestroyContent("wall");
        delegate.didCloseMoreApps(MAIN_MENU);
        assertTrue(UnityHost.replies().isEmpty());
        assertFalse(chartboost.IsContentReady("wall"));
    }

    @Test
    public void failuresCarryTheirErrorText() {
        start();
        chartboost.RequestContent("inter", "3", 2, 0, 0);
        chartboost.RequestContent("video", "3", 3, 0, 0);
        chartboost.RequestContent("wall", "3", 5, 0, 0);
        UnityHost.replies();
        // Error mapping: NO_AD_FOUND gives "No fill!", NETWORK_FAILURE and INTERNET_UNAVAILABLE
        // both give "Network error!", INTERNAL gives "Internal error!", WRONG_ORIENTATION gives
        // "Wrong orientation!" and null gives "Unknown error!". Every callback yields exactly one
        // reply.
        delegate.didFailToLoadInterstitial(MAIN_MENU, CBImpressionError.NO_AD_FOUND);
        delegate.didFailToLoadInterstitial(MAIN_MENU, CBImpressionError.NETWORK_FAILURE);
        delegate.didFailToLoadInterstitial(MAIN_MENU, CBImpressionError.INTERNET_UNAVAILABLE);
        delegate.didFailToLoadInterstitial(MAIN_MENU, CBImpressionError.INTERNAL);
        delegate.didFailToLoadInterstitial(MAIN_MENU, CBImpressionError.WRONG_ORIENTATION);
        delegate.didFailToLoadInterstitial(MAIN_MENU, null);
        delegate.didFailToLoadRewardedVideo(MAIN_MENU, CBImpressionError.NO_AD_FOUND);
        delegate.didFailToLoadMoreApps(MAIN_MENU, CBImpressionError.INTERNAL);
        assertEquals(Arrays.asList(failed("inter", "No fill!"), failed("inter", "Network error!"),
                failed("inter", "Network error!"), failed("inter", "Internal error!"),
                failed("inter", "Wrong orientation!"), failed("inter", "Unknown error!"),
                failed("video", "No fill!"), failed("wall", "Internal error!")), UnityHost.replies());
    }
}
