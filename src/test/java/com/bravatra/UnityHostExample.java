/*
 * A single test with no assertions that runs every plug-in in turn against one activity. It walks
 * a game's path through each: initialize, request, show, then hide or destroy. Between steps it
 * runs the main looper so that answers posted by the SDKs arrive, and it presses dialog buttons
 * for the player. Its output is the printed lines, both its own and Unity's replies.
 */
package com.bravatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bravatra.AdShow.AdShow;
import com.bravatra.AdShowAdMob.AdShowAdMob;
import com.bravatra.AdShowAppLovin.AdShowAppLovin;
import com.bravatra.AdShowChartboost.AdShowChartboost;
import com.bravatra.AdShowHouse.AdShowHouse;
import com.bravatra.AdShowHouse.InterstitialActivity;
import com.bravatra.AdShowRevMob.AdShowRevMob;
import com.bravatra.GameRateBox.GameRateBox;
import com.bravatra.SysMessageBox.SysMessageBox;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start: plays Unity's part for every plug-in, as a game would, and prints each reply that
 * Unity receives (the UnityPlayer stand-in prints them as they come). Where the game would wait
 * for Android or the player, it lets the main looper run or taps the button the player would.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Used as the package name for store links and as the target of each house ad.
     */
    static final String GAME = "com.bravatra.game";

    @Test
    public void main() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike UnityHost.start, this leaves any earlier replies in place.
        UnityPlayer.currentActivity = activity;

        AdShow adShow = new AdShow();
        say("AdShow.IsTablet " + adShow.IsTablet() + ", IsPhone " + adShow.IsPhone());
        adShow.ShowMessageBox("Welcome", "Thanks for playing!");
        // The welcome message box is closed by its positive button before the next step.
        press(AlertDialog.BUTTON_POSITIVE);
        adShow.OpenStore(GAME);
        adShow.OpenDeveloperPage("Bravatra");
        adShow.OpenFacebookPage("bravatra");
        adShow.OpenTwitterPage("bravatra");

        GameRateBox rateBox = new GameRateBox();
        rateBox.Initialize(1);
        rateBox.OpenRateLink(GAME);
        say("GameRateBox.GetGameVersion " + rateBox.GetGameVersion());
        rateBox.ShowRateBox("Space Game", GAME);
        // Replies button 1 to GameRateBox.
        tap("Remind me later");

        new SysMessageBox().Show("Menu", "quit", "Quit", "Leave the game?", "[\"Yes\",\"No\"]");
        tap("No");

        // Reflection with setAccessible builds AdShowHouse through its declared no-argument
        // constructor, whatever that constructor's access.
        Constructor<AdShowHouse> houseConstructor = AdShowHouse.class.getDeclaredConstructor();
        houseConstructor.setAccessible(true);
        AdShowHouse house = houseConstructor.newInstance();
        house.Initialize(15, 30);
        // Each pixel array must hold width times height ARGB values; here 16 * 16 = 256 opaque
        // white pixels.
        house.SetupCloseButton(pixels(0xFFFFFFFF, 16 * 16), 16, 16);
        // 64 * 10 = 640 pixels for the banner, with GAME as the link it opens.
        house.AddBannerImage(pixels(0xFF2060C0, 64 * 10), 64, 10, GAME);
        house.AddInterstitialImage(pixels(0xFFC04020, 40 * 60), 40, 60, GAME);
        house.AddPopup(GAME);
        house.RequestContent("banner", "house", 1, 0, 4);
        say("AdShowHouse.IsContentReady(banner) " + house.IsContentReady("banner"));
        house.RequestContent("interstitial", "house", 2, 0, 0);
        house.ShowContent("interstitial", false);
        // Robolectric only records the started intent, so the interstitial screen is built from it
        // by hand and closed with back.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, shown).setup().get();
        screen.onBackPressed();
        house.RequestContent("popup", "house", 4, 0, 0);
        house.ShowContent("popup", false);
        // The popup is an alert, dismissed here with its negative button.
        press(AlertDialog.BUTTON_NEGATIVE);
        house.DestroyContent("banner");
        house.DestroySession();

        AdShowAdMob adMob = new AdShowAdMob();
        adMob.Initialize();
        adMob.AddTestDevice("device-1");
        adMob.RequestContent("banner", "ca-app-pub-1/1", 1, 0, 4);
        adMob.RequestContent("interstitial", "ca-app-pub-1/2", 2, 0, 0);
        // Lets both loads finish before the interstitial is shown; without this it would not yet
        // be ready.
        idle();
        adMob.ShowContent("interstitial", false);
        idle();
        adMob.DestroyContent("banner");

        AdShowAppLovin appLovin = new AdShowAppLovin();
        appLovin.Initialize();
        // Runs what Initialize posted before the first request.
        idle();
        appLovin.RequestContent("banner", "applovin", 1, 0, 4);
        appLovin.RequestContent("interstitial", "applovin", 2, 0, 0);
        idle();
        appLovin.ShowContent("interstitial", false);
        idle();
        appLovin.DestroyContent("banner");

        AdShowChartboost chartboost = new AdShowChartboost();
        chartboost.Initialize("app-id", "app-signature");
        idle();
        chartboost.RequestContent("interstitial", "3", 2, 0, 0);
        chartboost.RequestContent("video", "3", 3, 0, 0);
        // Runs the posted cache answers so that the video can be shown.
        idle();
        chartboost.ShowContent("video", false);
        idle();
        // Plays the back key while the video is on screen.
        chartboost.BackButtonDown();
        chartboost.DestroySession();
        // Runs anything still posted after the session ends.
        idle();

        AdShowRevMob revMob = new AdShowRevMob();
        // true asks for test mode, as AdShowRevMobTest checks.
        revMob.Initialize(true, 15);
        idle();
        revMob.RequestContent("banner", "revmob", 1, 0, 4);
        revMob.RequestContent("fullscreen", "revmob", 2, 0, 0);
        revMob.RequestContent("link", "revmob", 6, 0, 0);
        // One idle delivers all three loads before anything is shown.
        idle();
        revMob.ShowContent("fullscreen", false);
        revMob.ShowContent("link", false);
        idle();
        revMob.HideContent("fullscreen");
        revMob.DestroyContent("banner");
        idle();
    }

    static void say(String line) {
        // The prefix marks the example's own lines among the printed replies.
        System.out.println("Unity -> " + line);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills count ARGB ints with one color for the image calls above.
     */
    static int[] pixels(int color, int count) {
        int[] pixels = new int[count];
        Arrays.fill(pixels, color);
        return pixels;
    }

    /** The player presses this button of the alert on screen. */
    static void press(int button) {
        // Idles after the click so work posted by the button's handler runs before the next step;
        // tap does not idle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** The player taps the button with this text on the dialog on screen. */
    static void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<View>();
        // The match is case-insensitive and by substring, and the first match is clicked; an empty
        // result throws.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
