/*
 * Shows the pending house interstitial full screen and reports how the player leaves it. onStart
 * builds a layout holding the ad bitmap from AdShowHouse.Instance.visibleInterstitial, fitted
 * inside 80% of the display and centered, plus a square close button sized to 15% of the smaller
 * display side. onDestroy removes those views again. Touches on the layout tint the view under the
 * finger, and on release the activity finishes and reports clicked or closed through SendJson; a
 * click also opens the store page. The back key instead sends an AdClosed text message to Unity.
 */
package com.bravatra.AdShowHouse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class InterstitialActivity extends Activity implements View.OnTouchListener {

	RelativeLayout layout = null;
	ImageView imageView = null;
	ImageView closeView = null;
	/**
	 * Hit flags from the latest touch event, read by setColorFilter to decide which view is
	 * tinted.
	 */
	boolean imageTouched = false;
	boolean closeTouched = false;
	
	private void debugLog(String message) {
		Log.i("AdShowHouse", message);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		debugLog("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Locks the orientation the activity started in, so the ad does not rotate while shown;
		// any other orientation value leaves it unlocked.
		int orientation = this.getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Fully transparent window background, so the screen behind shows around the ad.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected void onStart() {
		debugLog("onStart");

		super.onStart();

		// Order matters: each Create method does nothing while layout is null, and the close view
		// is added last so it draws above the image. The null checks stop a repeated onStart from
		// adding duplicate views.
		CreateLayout();
		CreateImageView();
		CreateCloseView();
	}
	
	@Override
	protected void onDestroy() {
		debugLog("onDestroy");

		super.onDestroy();
		
		// Child views go first because their Delete methods call layout.removeView, which needs
		// layout still set.
		DeleteCloseView();
		DeleteImageView();
		DeleteLayout();
	}
	
	/**
	 * A touched view gets opaque blue in LIGHTEN mode, which brightens it; an untouched view gets
	 * a fully transparent filter, which leaves it unchanged. Both views must already exist.
	 */
	void setColorFilter() {
		if(imageTouched) {
			imageView.setColorFilter(0xFF0000FF, PorterDuff.Mode.LIGHTEN);
		} else {
			imageView.setColorFilter(0x00000000);
		}
		if(closeTouched) {
			closeView.setColorFilter(0xFF0000FF, PorterDuff.Mode.LIGHTEN);
		} else {
			closeView.setColorFilter(0x00000000);
		}
	}
	
	/**
	 * A failure is only logged and leaves layout null, so the later Create methods then add
	 * nothing.
	 */
	void CreateLayout() {
		try {
			if (layout == null){
				layout = new RelativeLayout(this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				setContentView(layout, params);
				// Only the layout listens for touches, so event coordinates are in layout space,
				// the same space as the child hit rects used in onTouch.
				layout.setOnTouchListener(this);
			}
		}catch(Exception e){
			debugLog(e.getMessage());
		}
	}
	
	void DeleteLayout() {
		// layout is only cleared when it has a parent to be removed from.
		ViewGroup vg = (ViewGroup)(layout.getParent());
		if (vg != null){
			vg.removeView(layout);
			layout = null;
		}
	}
	
	void SetViewParams(RelativeLayout.LayoutParams viewParams) {
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	}
	
	void SetCloseParams(RelativeLayout.LayoutParams viewParams) {
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	}
	
	void CreateCloseView() {
		if (closeView == null && layout != null) {
			closeView = new ImageView(this);

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Example: on a 1080x1920 display sw is 162 and sh is 288, so the button is 162 by 162
			// pixels.
			int sw = (size.x * 15) / 100;
			int sh = (size.y * 15) / 100;
			int dxy = sw > sh ? sh : sw;

			RelativeLayout.LayoutParams closeViewParams = new RelativeLayout.LayoutParams(dxy, dxy);
			
			// This top-left placement holds only until the layout listener in CreateImageView
			// moves the button.
			SetCloseParams(closeViewParams);
			
			closeView.setLayoutParams(closeViewParams);
			closeView.setImageBitmap(AdShowHouse.Instance.closeButtonBitmap);
			
			layout.addView(closeView);
		}
	}
	
	void DeleteCloseView() {
		if (closeView != null) {
			closeView.setOnTouchListener(null);
			layout.removeView(closeView);
			closeView = null;
		}
	}
	
	void CreateImageView() {
		// Needs visibleInterstitial to be set, and its ad to be a HouseAd because of the cast
		// below.
		if (imageView == null && layout != null && AdShowHouse.Instance.visibleInterstitial != null) {
			imageView = new ImageView(this);
			
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int sw = (size.x * 80) / 100;
			int sh = (size.y * 80) / 100;
			
			HouseAd houseAd = (HouseAd)AdShowHouse.Instance.visibleInterstitial.ad;
			
			Bitmap bitmap = houseAd.bitmap;
			
			float bw = bitmap.getWidth();
			float bh = bitmap.getHeight();
			
			// sw is an int divided by a float, so this is float division. The smaller ratio keeps
			// the aspect ratio: on 1080x1920 the box is 864x1536, and a 600x400 bitmap gives 1.44
			// and 3.84, so it is drawn at 864x576.
			float bws = sw / bw;
			float bhs = sh / bh;
			
			if (bws < bhs) {
				bw *= bws;
				bh *= bws;
			} else {
				bw *= bhs;
				bh *= bhs;
			}

			RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams((int)bw, (int)bh);
			
			SetViewParams(adViewParams);
			
			imageView.setLayoutParams(adViewParams);
			imageView.setImageBitmap(bitmap);
			
			layout.addView(imageView);
			
			ViewTreeObserver observer = imageView.getViewTreeObserver();
			// The listener runs after a layout pass, when getLeft and getTop hold final positions.
			// By then closeView exists, because onStart creates it right after this method.
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
			    public void onGlobalLayout() {
			        // Center the close button on the image's top-left corner once laid out
			        int x = imageView.getLeft();
			        int y = imageView.getTop();

					closeView.setX(x - (closeView.getWidth() / 2));
					closeView.setY(y - (closeView.getHeight() / 2));
			        
			        // Removed after its first call, so the close button is placed only once.
			        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			    }
			});
		}
	}
	
	void DeleteImageView() {
		if (imageView != null) {
			imageView.setOnTouchListener(null);
			layout.removeView(imageView);
			imageView = null;
		}
	}

    @Override
    public void onBackPressed() {
		debugLog("onBackPressed");
        // This path sends a text message through SendMessageToUnity, not SendJson, and leaves
        // cr.adState unchanged.
        super.onBackPressed();
        
        finish();
        
        ContentRequest cr = AdShowHouse.Instance.visibleInterstitial;
        AdShowHouse.SendMessageToUnity("House-" + cr.contentName + "-AdClosed");
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
	
		// Get data on the object being touched 
		Rect imageRect   = new Rect(); 
		Rect closeRect  = new Rect(); 
	
		// A null view gives coordinates of 0,0.
		int x = view != null ? (int)event.getX() : 0;
		int y = view != null ? (int)event.getY() : 0;

		imageView.getHitRect(imageRect); 
		closeView.getHitRect(closeRect); 
	
		ContentRequest cr = AdShowHouse.Instance.visibleInterstitial;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Close wins where the two rects overlap, which happens at the image's corner
				// where the button is centered.
				closeTouched = closeRect.contains(x, y);
				imageTouched = imageRect.contains(x, y) && !closeTouched;
				break;
	
			case MotionEvent.ACTION_UP: 
				closeTouched = closeRect.contains(x, y);
				imageTouched = imageRect.contains(x, y) && !closeTouched;
	
				// Every release ends the ad. An image hit sends AdStateClicked and opens the store;
				// anything else sends AdStateClosed.
				if (imageTouched) {
					debugLog("onClicked");
	            	finish();

	    			cr.adState = AdShowHouse.AdStateClicked;
	    			AdShowHouse.Instance.SendJson(cr.contentName, cr.adState, 0);

	            	HouseAd houseAd = (HouseAd)cr.ad;
					openStore(houseAd.link);
				} else {
					if (closeTouched) {
						debugLog("onClosed");
			            finish();
	
		            	cr.adState = AdShowHouse.AdStateClosed;
		    			AdShowHouse.Instance.SendJson(cr.contentName, cr.adState, 0);
					} else {
						debugLog("onClosed outside");
			            finish();

		    			cr.adState = AdShowHouse.AdStateClosed;
		    			AdShowHouse.Instance.SendJson(cr.contentName, cr.adState, 0);
					}
					// Cleared so the filter applied below shows no highlight on the closing frame.
					imageTouched = false;
					closeTouched = false;
				}
				break;
	
			case MotionEvent.ACTION_MOVE: 
	            closeTouched = closeRect.contains(x, y);
				imageTouched = imageRect.contains(x, y) && !closeTouched;
				break;
		}
		
		setColorFilter();
	
		// Returning true consumes ACTION_DOWN, so the MOVE and UP events of the same gesture are
		// delivered here too.
		return true;
	}

	/**
	 * The market scheme is tried first; if no app handles it, the same app id is opened as a Play
	 * Store web address.
	 */
	void openStore(String appId) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
		}
	}
}
