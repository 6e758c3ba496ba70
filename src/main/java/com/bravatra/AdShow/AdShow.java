/*
 * Bridges calls from the Unity player to Android for a few device services: reporting whether the
 * screen is tablet-sized, showing a native alert whose OK button reports back to Unity, and
 * opening store and social pages. Every method works through the activity captured at
 * construction. Each link method first tries an app-specific URI and falls back to a web URL when
 * that attempt fails.
 */
package com.bravatra.AdShow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AdShow {
    /**
     * Taken once from UnityPlayer.currentActivity; it supplies the context, the UI thread and the
     * target for every startActivity call.
     */
    Activity activity;

    public AdShow(){
        this.activity = UnityPlayer.currentActivity;
    }

    public boolean IsTablet(){
        Context context = activity.getBaseContext();
        // Masks screenLayout down to its size bits, so large and xlarge screens count as tablets;
        // for example XLARGE (4) >= LARGE (3) gives true, NORMAL (2) gives false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean IsPhone(){
        return !IsTablet();
    }

    public void ShowMessageBox(final String title,final String message){

        // Dialogs must be built on the UI thread, and Unity calls arrive on another thread, so the
        // work is posted and this method returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowMessage(title, message);
            }
        });
    }

    private static void SendMessageToUnity(String json)
    {
        // Unity delivers this to the GameObject named "AdShow", calling its MessageBox method with
        // the string as argument.
        UnityPlayer.UnitySendMessage("AdShow", "MessageBox", json);
    }

    private void ShowMessage(CharSequence title, CharSequence message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // Only the OK button reports back, sending "1"; a dialog dismissed any other way sends
        // nothing.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SendMessageToUnity("1");
            }
        });
        builder.setMessage(message);
        builder.create().show();
    }
    // Google Play wrapper
    public void OpenStore(final String packageName){
        try {
            // The market URI needs an app that handles it; when none exists startActivity throws
            // ActivityNotFoundException and the web URL is opened instead, and a failure there
            // propagates to the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" +
                            packageName)));
        }

    }
    public void OpenDeveloperPage(final String developer){
        try {
            // Searches the store by publisher name, with the same app-first, web-fallback order as
            // OpenStore.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + developer)));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" +
                            developer)));
        }

    }

    // Social media callers
    void debugLog(String log){
        // Logs only when this package's BuildConfig.DEBUG is true.
        if(BuildConfig.DEBUG){
            Log.i("AdShow",log);
        }
    }
    public void OpenFacebookPage(final String pageId){
        String fbURL;
        try {
            // getPackageInfo throws NameNotFoundException when the app is not installed, which
            // selects the web URL branch instead of the app's profile URI.
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            fbURL = "fb://profile/" + pageId;
            debugLog("FBURL: "+fbURL);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fbURL)));
        } catch (PackageManager.NameNotFoundException e) {
            fbURL = "https://www.facebook.com/" + pageId;
            debugLog("FBURL: "+fbURL);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fbURL)));
        }
    }
    public void OpenTwitterPage(final String userId){
        String twitterURL;
        try {
            // No installation check here; the web URL is used only if starting the app URI throws,
            // and catching Exception covers ActivityNotFoundException.
            twitterURL = "twitter://user?screen_name=" + userId;
            debugLog("FBURL: "+twitterURL);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterURL)));
        } catch (Exception e) {
            twitterURL = "https://twitter.com/#!/" + userId;
            debugLog("FBURL: "+twitterURL);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterURL)));
        }
    }
}
