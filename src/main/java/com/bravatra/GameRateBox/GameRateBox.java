/*
 * Shows a rate-this-game dialog and opens the game's page in one of four app stores, for calls
 * coming from Unity. Initialize picks the store code. ShowRateBox and OpenRateLink pass their work
 * to the UI thread of the activity captured when the object is built. Each of the dialog's three
 * buttons dismisses it and sends Unity a JSON button index: 0 for rate, 1 for later, 2 for no.
 * Only Rate Now opens the store link first. GetGameVersion returns the package's versionName, or
 * null if the lookup fails.
 */
package com.bravatra.GameRateBox;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class GameRateBox {
	
	/**
	 * Codes passed to Initialize; openLink uses selectedStore to choose the app scheme and the web
	 * fallback.
	 */
	static final int GameRate_GooglePlay = 0;
	static final int GameRate_Amazon     = 1;
	static final int GameRate_Samsung    = 2;
	static final int GameRate_SlideMe    = 3;
	
	int selectedStore = GameRate_GooglePlay;

    private static void SendMessageToUnity(String message) {
        UnityPlayer.UnitySendMessage("GameRateBox", "Response", message);
    }
	
	/**
	 * Taken once, when the object is built; every dialog, UI-thread call and intent goes through
	 * this activity.
	 */
	Activity activity = UnityPlayer.currentActivity;
	
	public void Initialize(int store) {
		selectedStore = store;
	}
	
	public String GetGameVersion() {
		String result = null;
		
		String pkg = activity.getPackageName();
		
		try {
		    PackageInfo pInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(pkg, 0);
		    result = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		return result;
	}
	
	public void ShowRateBox(final String title, final String pkg) {
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	showRateDialog(title, pkg);
            }
		});
	}
	
	public void OpenRateLink(final String pkg) {
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	openLink(pkg);
            }
		});
	}
	
	public void openLink(final String pkg) {
		try {
			Uri uri = null;
			
			// Each store's app link is tried first. ActivityNotFoundException means no app handles
			// that scheme, so the catch opens the same store's web page.
			switch(selectedStore) {
				case GameRate_GooglePlay: uri = Uri.parse("market://details?id=" + pkg); break;
				case GameRate_Amazon:     uri = Uri.parse("amzn://apps/android?p=" + pkg); break;
				case GameRate_Samsung:    uri = Uri.parse("samsungapps://ProductDetail/" + pkg); break;
				case GameRate_SlideMe:    uri = Uri.parse("sam://details?id=" + pkg); break;
			}
		    Intent goToMarket  = new Intent(Intent.ACTION_VIEW, uri);

		    activity.startActivity(goToMarket);
		    
		} catch (ActivityNotFoundException e) {
			switch(selectedStore) {
				case GameRate_GooglePlay: activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg))); break;
				case GameRate_Amazon:     activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + pkg))); break;
				case GameRate_Samsung:    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + pkg))); break;
				case GameRate_SlideMe:    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://slideme.org/app/" + pkg))); break;
			}
		}
	}
	
	/**
	 * Builds views directly, so it must run on the UI thread, which ShowRateBox arranges.
	 */
	public void showRateDialog(final String title, final String pkg) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int dh = displaymetrics.heightPixels;
		int dw = displaymetrics.widthPixels;
		
		// A square screen counts as landscape. Example: 1080x1920 is portrait, so the text width
		// is 972 pixels.
		boolean isPortrait = (dh > dw);
		
		int rateBoxWidth, rateBoxHeight;
		if(isPortrait) {
			rateBoxWidth  = (int)(dw * 0.90);
			rateBoxHeight = (int)(dh * 0.65);
		} else {
			rateBoxWidth  = (int)(dw * 0.65);
			rateBoxHeight = (int)(dh * 0.90);
		}
		
		final Dialog dialog = new Dialog(activity);
		// A null or empty title falls back to generic wording here and in the message text.
		if(title == null || title.isEmpty())
			dialog.setTitle("Rate a game");
		else
			dialog.setTitle("Rate " + title);
		
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(activity);
		if(title == null || title.isEmpty())
			tv.setText("If you enjoy using this game, please take a moment to rate it. Thanks for your support!");
		else
			tv.setText("If you enjoy using " + title + ", please take a moment to rate it. Thanks for your support!");
		
		// Only the text is given a width; the buttons below get no explicit size.
		tv.setWidth(rateBoxWidth);
		tv.setPadding(8, 0, 8, 10);
        ll.addView(tv);

        Button b1 = new Button(activity);
        b1.setText("Rate Now");
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The store link opens before the dialog is dismissed and before Unity gets the
            	// button index.
            	openLink(pkg);
                dialog.dismiss();
                
                SendMessageToUnity("{\"button\":\"0\"}");
            }
        });
        ll.addView(b1);

        Button b2 = new Button(activity);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                
                SendMessageToUnity("{\"button\":\"1\"}");
            }
        });
        ll.addView(b2);

        Button b3 = new Button(activity);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                
                SendMessageToUnity("{\"button\":\"2\"}");
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);

        dialog.show();
	}
}
