/*
 * Robolectric tests for GameRateBox. They check that each store index picks its own app link, and
 * that it falls back to that store's web page when only a browser can open it. They check the rate
 * dialog's three buttons, which reply their index, with only "Rate Now" opening the store, and the
 * version that is reported.
 */
package com.bravatra.GameRateBox;

import static com.bravatra.UnityHost.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.bravatra.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameRateBoxTest {
    Activity activity;
    GameRateBox rateBox;

    @Before
    public void setUp() {
        activity = UnityHost.start();
        rateBox = new GameRateBox();
    }

    @Test
    public void rateLinkOpensTheChosenStoreApp() {
        // The array index is the argument to Initialize; each store's link uses its own scheme
        // around the same package name.
        String[] links = {"market://details?id=com.x", "amzn://apps/android?p=com.x",
                "samsungapps://ProductDetail/com.x", "sam://details?id=com.x"};
        for (int store = 0; store < links.length; store++) {
            rateBox.Initialize(store);
            rateBox.OpenRateLink("com.x");
            assertEquals(links[store], opened(activity));
        }
    }

    @Test
    public void rateLinkFallsBackToTheStoreWebPage() {
        // With activity checks on and only an http browser registered, no store scheme resolves,
        // so the plug-in must open the web page.
        UnityHost.onlyBrowser(activity);
        String[] pages = {"http://play.google.com/store/apps/details?id=com.x",
                "http://www.amazon.com/gp/mas/dl/android?p=com.x",
                "http://www.samsungapps.com/appquery/appDetail.as?appId=com.x", "http://slideme.org/app/com.x"};
        for (int store = 0; store < pages.length; store++) {
            rateBox.Initialize(store);
            rateBox.OpenRateLink("com.x");
            assertEquals(pages[store], opened(activity));
        }
    }

    /**
     * findViewsWithText matches text case-insensitively and as a substring; found.get(0) throws if
     * the latest dialog has no match.
     */
    private Button button(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    @Test
    public void rateNowOpensTheStoreAndReplies() {
        // Without Initialize, Rate Now opens the same link that index 0 gives.
        rateBox.ShowRateBox("Space Game", "com.x");
        button("Rate Now").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("market://details?id=com.x", opened(activity));
        assertEquals(Arrays.asList("GameRateBox.Response {\"button\":\"0\"}"), UnityHost.replies());
    }

    @Test
    public void laterAndNoThanksOnlyReply() {
        // An empty or null title still shows the dialog, since the button lookup succeeds.
        rateBox.ShowRateBox("", "com.x");
        button("Remind me later").performClick();
        rateBox.ShowRateBox(null, "com.x");
        button("No, thanks").performClick();
        // A null result means no activity was started by either button.
        assertEquals(null, opened(activity));
        assertEquals(Arrays.asList("GameRateBox.Response {\"button\":\"1\"}", "GameRateBox.Response {\"button\":\"2\"}"),
                UnityHost.replies());
    }

    @Test
    public void gameVersionIsTheManifestVersionName() {
        assertEquals("1.0", rateBox.GetGameVersion());
    }
}
