/*
 * Tests AdShowHouse, which serves ads from images and store package names given by the caller.
 * Banners are sized from a percentage of the shorter screen side and placed by corner, and a tap
 * on one opens the store. A second banner replaces the first, and a timer rotates through the
 * banner images. Interstitials open InterstitialActivity, which is built here from the intent
 * AdShowHouse started, with a scaled image and a close button. Tapping the image opens the store;
 * releasing outside it or pressing back closes it. Popups show a dialog. Initialize runs before
 * any image is added, and DestroySession runs after each test.
 */
package com.bravatra.AdShowHouse;

import static com.bravatra.UnityHost.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravatra.UnityHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdShowHouseTest {
    static final String REQUESTED = "AdRequested", RECEIVED = "AdReceived", PRESENTED = "AdPresented";
    Activity activity;
    AdShowHouse house;

    @Before
    public void setUp() {
        activity = UnityHost.start();
        house = new AdShowHouse();
        // The first argument, 15, is the percentage used for banner height and close button width.
        // The rotation test calls Initialize again with 1 in place of 30.
        house.Initialize(15, 30);
    }

    @After
    public void tearDown() {
        house.DestroySession();
    }

    /**
     * Fills a w*h color array where row r gets rowColors[r % count]. For example, pixels(40, 60,
     * RED, GREEN) gives red on even rows and green on odd rows.
     */
    static int[] pixels(int w, int h, int... rowColors) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = rowColors[(i / w) % rowColors.length];
        return pixels;
    }

    static List<String> states(String content, String... states) {
        return UnityHost.states("AdShowHouse", "House", content, states);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is 0, so one call builds one
        // whole event at (x, y).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void bannerIsPlacedScaledAtItsCornerAndOpensTheStoreWhenTapped() {
        house.AddBannerImage(pixels(64, 10, Color.BLUE), 64, 10, "com.x.game");
        house.RequestContent("banner", "house", 1, 0, AdShowHouse.BANNER_BOTTOM_RIGHT);
        assertEquals(states("banner", REQUESTED, RECEIVED, PRESENTED), UnityHost.replies());
        assertTrue(house.IsContentReady("banner"));
        assertFalse(house.IsContentReady("other"));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) house.bannerView.getLayoutParams();
        // Height is 15% of the shorter side and width keeps the 64:10 ratio. For example, a side
        // of 320 gives a height of 48 and a width of (int)(64*48/10f) = 307.
        int side = Math.min(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
        assertEquals(15 * side / 100, params.height);
        assertEquals((int) (64 * (15 * side / 100) / 10f), params.width);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        // A down and up at the same point inside the banner count as a tap. It opens the market
        // URI and reports AdClicked.
        touch(house.bannerView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(house.bannerView, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("market://details?id=com.x.game", opened(activity));
        assertEquals(states("banner", "AdClicked"), UnityHost.replies());
    }

    @Test
    public void bannerHidesShowsAndIsDestroyed() {
        house.AddBannerImage(pixels(64, 10, Color.BLUE), 64, 10, "com.x.game");
        house.RequestContent("banner", "house", 1, 0, AdShowHouse.BANNER_TOP_LEFT);
        View banner = house.bannerView;
        house.HideContent("banner");
        assertEquals(View.INVISIBLE, banner.getVisibility());
        house.ShowContent("banner", false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        UnityHost.replies();
        house.DestroyContent("banner");
        assertNull(banner.getParent());
        assertEquals(states("banner", "AdDestroyed"), UnityHost.replies());
    }

    @Test
    public void secondBannerReplacesTheFirst() {
        house.AddBannerImage(pixels(64, 10, Color.BLUE), 64, 10, "com.x.game");
        house.RequestContent("first", "house", 1, 0, AdShowHouse.BANNER_TOP_LEFT);
        View first = house.bannerView;
        house.RequestContent("second", "house", 1, 0, AdShowHouse.BANNER_TOP_LEFT);
        assertNull(first.getParent());
        assertNotSame(first, house.bannerView);
        // The new banner sits inside a wrapper view whose parent is the activity's content view.
        assertEquals(((View) house.bannerView.getParent()).getParent(), activity.findViewById(android.R.id.content));
    }

    @Test
    public void timerRotatesToTheNextBannerImage() throws InterruptedException {
        house.Initialize(15, 1);
        house.AddBannerImage(pixels(64, 10, Color.BLUE), 64, 10, "com.x.one");
        house.AddBannerImage(pixels(64, 10, Color.RED), 64, 10, "com.x.two");
        house.RequestContent("banner", "house", 1, 0, AdShowHouse.BANNER_TOP_LEFT);
        // The first drain removes the initial request's replies. The loop then polls every 50 ms
        // for up to 5000 ms until the timer sends the next round, which should repeat REQUESTED,
        // RECEIVED and PRESENTED.
        UnityHost.replies();
        List<String> replies = UnityHost.replies();
        for (int waited = 0; replies.isEmpty() && waited < 5000; waited += 50) {
            Thread.sleep(50);
            replies = UnityHost.replies();
        }
        assertEquals(states("banner", REQUESTED, RECEIVED, PRESENTED), replies);
        Bitmap shown = ((BitmapDrawable) house.bannerView.getDrawable()).getBitmap();
        // The shown bitmap's top-left pixel is red, so the second image added is now displayed.
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }

    @Test
    public void interstitialScreenShowsTheImageAndATapOnItOpensTheStore() {
        house.SetupCloseButton(pixels(4, 4, Color.WHITE), 4, 4);
        house.AddInterstitialImage(pixels(40, 60, Color.RED, Color.GREEN), 40, 60, "com.x.game");
        house.RequestContent("inter", "house", 2, 0, 0);
        assertEquals(states("inter", REQUESTED, RECEIVED), UnityHost.replies());
        assertTrue(house.IsContentReady("inter"));

        InterstitialActivity screen = showInterstitial("inter");
        Bitmap image = ((BitmapDrawable) screen.imageView.getDrawable()).getBitmap();
        // Green is expected at the top-left although the array's first row is red. The array's
        // last row, index 59, is green.
        assertEquals(Color.GREEN, image.getPixel(0, 0));
        int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
        // The image is scaled to fit within 80% of each screen dimension. For example, on 320x480
        // both 256/40 and 384/60 give 6.4, so the height is 384. The close button width is the
        // smaller 15% side, 48.
        float scale = Math.min(w * 80 / 100 / 40f, h * 80 / 100 / 60f);
        assertEquals((int) (60 * scale), screen.imageView.getLayoutParams().height);
        assertEquals(Math.min(w * 15 / 100, h * 15 / 100), screen.closeView.getLayoutParams().width);

        // Tapping the image's center on the root layout finishes the screen and reports AdClicked.
        // Since showInterstitial allowed only a browser, the store opens as an http URL.
        float x = screen.imageView.getX() + screen.imageView.getWidth() / 2f, y = screen.imageView.getY() + screen.imageView.getHeight() / 2f;
        touch(screen.layout, MotionEvent.ACTION_DOWN, x, y);
        touch(screen.layout, MotionEvent.ACTION_UP, x, y);
        assertTrue(screen.isFinishing());
        assertEquals(states("inter", "AdClicked"), UnityHost.replies());
        assertEquals("http://play.google.com/store/apps/details?id=com.x.game", opened(screen));
    }

    InterstitialActivity showInterstitial(String content) {
        UnityHost.onlyBrowser(activity);
        house.ShowContent(content, false);
        assertEquals(states(content, PRESENTED), UnityHost.replies());
        // Takes the intent AdShowHouse started and runs InterstitialActivity through setup and
        // visible, then idles so it is laid out before the test measures or touches it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, started).setup().visible().get();
        UnityHost.idle();
        return screen;
    }

    @Test
    public void releaseOutsideTheImageOrBackClosesTheScreen() {
        house.SetupCloseButton(pixels(4, 4, Color.WHITE), 4, 4);
        house.AddInterstitialImage(pixels(40, 60, Color.RED), 40, 60, "com.x.game");
        house.RequestContent("inter", "house", 2, 0, 0);
        UnityHost.replies();
        InterstitialActivity screen = showInterstitial("inter");
        // A lone release at the bottom-right corner, outside the image, closes the screen with
        // AdClosed and opens nothing.
        touch(screen.layout, MotionEvent.ACTION_UP, screen.layout.getWidth() - 1, screen.layout.getHeight() - 1);
        assertTrue(screen.isFinishing());
        assertEquals(states("inter", "AdClosed"), UnityHost.replies());
        assertNull(opened(screen));

        house.RequestContent("inter", "house", 2, 0, 0);
        UnityHost.replies();
        // A back press on a fresh screen also reports AdClosed.
        showInterstitial("inter").onBackPressed();
        assertEquals(Arrays.asList("AdShowHouse.Response House-inter-AdClosed"), UnityHost.replies());
    }

    @Test
    public void interstitialOrBannerWithoutImagesFails() {
        for (String content : Arrays.asList("inter", "banner")) {
            // With no images added, both an interstitial (type 2) and a banner (type 1) fail with
            // "Request did fail!" and are not ready.
            house.RequestContent(content, "house", content.equals("inter") ? 2 : 1, 0, 0);
            assertEquals(Arrays.asList(states(content, REQUESTED).get(0),
                    "AdShowHouse.Response {\"provider\":\"House\",\"content\":\"" + content + "\",\"state\":\"AdFailed\",\"error\":\"Request did fail!\"}"),
                    UnityHost.replies());
            assertFalse(house.IsContentReady(content));
        }
    }

    @Test
    public void popupOkOpensTheStoreAndCancelCloses() {
        house.AddPopup("com.x.game");
        house.RequestContent("popup", "house", 4, 0, 0);
        assertEquals(states("popup", REQUESTED, RECEIVED), UnityHost.replies());
        house.ShowContent("popup", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Free Game", shadowOf(dialog).getTitle());
        // OK on the popup reports AdClicked and opens the market URI.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(states("popup", "AdClicked"), UnityHost.replies());
        assertEquals("market://details?id=com.x.game", opened(activity));

        house.RequestContent("popup", "house", 4, 0, 0);
        house.ShowContent("popup", false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // No drain happens between the second request and Cancel, so its REQUESTED and RECEIVED
        // come before AdClosed in one list, and nothing is opened.
        assertEquals(states("popup", REQUESTED, RECEIVED, "AdClosed"), UnityHost.replies());
        assertNull(opened(activity));
    }
}
