package com.bravatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** Plays Unity's part for the tests: the activity the plug-ins run in, and the replies they send. */
public class UnityHost {

    /** A visible activity set as Unity's current one, with no reply kept yet. */
    public static Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Plug-ins reach the activity through UnityPlayer.currentActivity, so it must be set
        // before any plug-in call.
        UnityPlayer.currentActivity = activity;
        // The messages list is static and outlives each test, so replies left by an earlier test
        // are dropped here.
        UnityPlayer.messages.clear();
        return activity;
    }

    /** Runs everything posted to the main looper so far, and what that posts in turn. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The replies since the last call, oldest first. */
    public static List<String> replies() {
        // Runs the looper first so replies posted to the main thread are included.
        idle();
        List<String> replies = new ArrayList<String>(UnityPlayer.messages);
        UnityPlayer.messages.clear();
        return replies;
    }

    /** Only activities that the device has can be started; it has a web browser and no store app. */
    public static void onlyBrowser(Activity activity) {
        // With this on, an intent that no activity can handle throws instead of being recorded.
        // That is what drives the plug-ins to their web-page fallback.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only http and https are handled, so market:, amzn: and the other store schemes have no
        // handler.
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        try {
            pm.addIntentFilterForActivity(browser, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A field of a plug-in, such as the listener that it hands to an ad SDK. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, not at fields it inherits.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Unity's replies from one provider, each {"provider":P,"content":C,"state":S}. */
    public static List<String> states(String gameObject, String provider, String content, String... states) {
        List<String> replies = new ArrayList<String>();
        for (String state : states)
            replies.add(gameObject + ".Response {\"provider\":\"" + provider + "\",\"content\":\"" + content
                    + "\",\"state\":\"" + state + "\"}");
        return replies;
    }

    /** The address of the page that the activity opened last, or null. */
    public static String opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call yields the next one,
        // then null.
        return intent == null ? null : String.valueOf(intent.getData());
    }
}
