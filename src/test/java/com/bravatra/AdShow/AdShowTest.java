/*
 * Checks AdShow under Robolectric: whether the default screen counts as a phone or a tablet, the
 * reply sent when a message box is confirmed, and the URIs opened for store, developer, Twitter
 * and Facebook links. Each test gets a fresh host activity from UnityHost.start() and a new
 * AdShow. Links are checked by reading back what was opened on that activity.
 */
package com.bravatra.AdShow;

import static com.bravatra.UnityHost.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import com.bravatra.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdShowTest {
    Activity activity;
    AdShow adShow;

    @Before
    public void setUp() {
        activity = UnityHost.start();
        adShow = new AdShow();
    }

    @Test
    public void normalScreenIsPhone() {
        assertTrue(adShow.IsPhone());
        assertFalse(adShow.IsTablet());
    }

    /**
     * The "large" qualifier gives Robolectric a large screen configuration, and with it the two
     * answers swap: IsTablet is true and IsPhone is false.
     */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsTablet() {
        assertTrue(adShow.IsTablet());
        assertFalse(adShow.IsPhone());
    }

    @Test
    public void messageBoxOkReplies() {
        adShow.ShowMessageBox("Title", "Hello");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", Shadows.shadowOf(dialog).getMessage());
        // After OK is clicked, exactly one reply is expected: the message box result as a plain
        // string.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("AdShow.MessageBox 1"), UnityHost.replies());
    }

    @Test
    public void storeLinksOpenTheStoreApp() {
        adShow.OpenStore("com.x.game");
        // Each call is checked right after it is made, so every assertion sees the URI opened by
        // the call just before it.
        assertEquals("market://details?id=com.x.game", opened(activity));
        adShow.OpenDeveloperPage("Bravatra");
        assertEquals("market://search?q=pub:Bravatra", opened(activity));
        adShow.OpenTwitterPage("bravatra");
        assertEquals("twitter://user?screen_name=bravatra", opened(activity));
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAStoreApp() {
        // After UnityHost.onlyBrowser, the expected URIs change from the market: and twitter:
        // schemes to web addresses. That fallback is what this test covers.
        UnityHost.onlyBrowser(activity);
        adShow.OpenStore("com.x.game");
        assertEquals("http://play.google.com/store/apps/details?id=com.x.game", opened(activity));
        adShow.OpenDeveloperPage("Bravatra");
        assertEquals("http://play.google.com/store/search?q=pub:Bravatra", opened(activity));
        adShow.OpenTwitterPage("bravatra");
        assertEquals("https://twitter.com/#!/bravatra", opened(activity));
    }

    @Test
    public void facebookLinkNeedsTheFacebookApp() {
        adShow.OpenFacebookPage("123");
        assertEquals("https://www.facebook.com/123", opened(activity));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        Shadows.shadowOf(activity.getPackageManager()).installPackage(facebook);
        adShow.OpenFacebookPage("123");
        assertEquals("fb://profile/123", opened(activity));
    }
}
