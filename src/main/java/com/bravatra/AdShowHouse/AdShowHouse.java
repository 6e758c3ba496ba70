/*
 * Serves self-promotion ads built from images and store links that Unity hands in, and reports
 * state changes back to a Unity object as small JSON strings. Callers first add bitmaps or popup
 * links. They then call RequestContent for a content name, followed by ShowContent, HideContent or
 * DestroyContent; these post their work to the UI thread and share the requestedContents map keyed
 * by content name. Banners are ImageViews placed in one full-screen RelativeLayout laid over the
 * activity, and a Timer periodically replaces the live banner with the next image. Interstitials
 * start InterstitialActivity after recording the request in visibleInterstitial, popups show an
 * AlertDialog, and clicks open the store page for the ad's link.
 */
package com.bravatra.AdShowHouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdShowHouse {

	public Activity activity;
	/**
	 * Set by the constructor, so it refers to the most recently created instance.
	 */
	public static AdShowHouse Instance = null;
	
	// Ad Type
	static final int AdTypeNone = 0;
	/**
	 * Values match the adType argument of RequestContent; only banner, interstitial and popup are
	 * handled there.
	 */
	static final int AdTypeBanner = 1;
	static final int AdTypeInterstitial = 2;
	static final int AdTypeVideo = 3;
	static final int AdTypePopup = 4;
	static final int AdTypeWall = 5;
	static final int AdTypeLink = 6;
	
	// Ad State
	static final int AdStateNone = 0;
	/**
	 * Progress codes kept in ContentRequest.adState and turned into names by SendJson.
	 */
	static final int AdStateRequested = 1;
	static final int AdStateReceived = 2;
	static final int AdStatePresented = 3;
	static final int AdStateClosed = 4;
	static final int AdStateClicked = 5;
	static final int AdStateFailed = 6;
	static final int AdStateUsed = 7;
	static final int AdStateDestroyed = 8;
	
	/**
	 * Size codes are stored on the request and compared in BannerIsAcceptable; banner dimensions
	 * come from sizePercentage, not from these.
	 */
	public static final int ADSIZE_BANNER = 0;
	public static final int ADSIZE_SMARTBANNER = 1;
	public static final int ADSIZE_IAB_MRECT = 2;
	public static final int ADSIZE_IAB_BANNER = 3;
	public static final int ADSIZE_IAB_LEADERBOARD = 4;

	/**
	 * Screen corners and edge centers that SetBannerParams turns into layout rules.
	 */
	public static final int BANNER_TOP_LEFT = 0;
	public static final int BANNER_TOP_CENTER = 1;
	public static final int BANNER_TOP_RIGHT = 2;
	public static final int BANNER_BOTTOM_LEFT = 3;
	public static final int BANNER_BOTTOM_CENTER = 4;
	public static final int BANNER_BOTTOM_RIGHT = 5;

	
	///////////////////////////////////////////////////////////////////////////////////
	// Logging and Unity Messaging
	///////////////////////////////////////////////////////////////////////////////////
	
	private void debugLog(String text) {
		Log.i("AdShowHouse", text);
	}
	
	// This method send message to Unity
    public static void SendMessageToUnity(String data)
    {
        // Calls the Response method on the Unity object named AdShowHouse with the JSON text.
        UnityPlayer.UnitySendMessage("AdShowHouse", "Response", data);
    }
    
    /**
     * Builds the JSON by string concatenation, e.g. content main with AdStateFailed gives
     * {"provider":"House","content":"main","state":"AdFailed","error":"Request did fail!"}; any
     * unlisted code becomes AdUnknown. The text is logged and then sent to Unity.
     */
    public void SendJson(String content, int state, int errorCode)
    {
    	String data = "{";
		
		data += "\"provider\":\"House\",";
		data += "\"content\":\"" + content + "\",";
		data += "\"state\":";
		switch (state)
		{
			case AdStateRequested:
				data += "\"AdRequested\"";
				break;
			case AdStateReceived:
				data += "\"AdReceived\"";
				break;
			case AdStatePresented:
				data += "\"AdPresented\"";
				break;
			case AdStateClosed:
				data += "\"AdClosed\"";
				break;
			case AdStateClicked:
				data += "\"AdClicked\"";
				break;
			case AdStateFailed:
				data += "\"AdFailed\",";
				data += "\"error\":" + "\"Request did fail!\"";
				break;
			case AdStateDestroyed:
				data += "\"AdDestroyed\"";
				break;
			case AdStateUsed:
				data += "\"AdUsed\"";
				break;
			default:
				data += "\"AdUnknown\"";
				break;
		}
		
		data += "}";

		Log.i("AdShowHouse", data);
		SendMessageToUnity(data);
    }
	
	///////////////////////////////////////////////////////////////////////////////
	// Ctors
	///////////////////////////////////////////////////////////////////////////////
    
    AdShowHouse() {		
        // Registers itself as the static Instance and takes the activity Unity is currently
        // running, which all views, dialogs and intents below use.
        debugLog("AdShowHouse()");
		Instance = this;
        activity = UnityPlayer.currentActivity;
	}

	///////////////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////////////

	public Bitmap closeButtonBitmap;

	/**
	 * Full-screen container created lazily by CreateLayout and removed together with the banner in
	 * DeleteBannerView.
	 */
	RelativeLayout layout = null;
	/**
	 * Latest banner view; the touch listener and the color filter act on this view.
	 */
	ImageView bannerView = null;
	/**
	 * True while a press is inside the banner, which turns on the highlight filter.
	 */
	private boolean bannerTouched = false;
	/**
	 * One entry per content name; synchronized because IsContentReady reads it directly on
	 * whatever thread calls it, while the other entry points work on the UI thread.
	 */
	private Map<String, ContentRequest> requestedContents = Collections.synchronizedMap(new HashMap<String, ContentRequest>());
	/**
	 * Request behind the interstitial being started; set before InterstitialActivity launches and
	 * cleared if launching fails.
	 */
	public ContentRequest visibleInterstitial;
	public List<HouseAd> interstitials = new ArrayList<HouseAd>();
	public List<HouseAd> banners = new ArrayList<HouseAd>();
	public List<HouseAd> popups = new ArrayList<HouseAd>();
	/**
	 * Round-robin indices into the three lists; each is advanced modulo its list size when an ad
	 * is taken.
	 */
	int currentInterstitial = 0;
	int currentBanner = 0;
	int currentPopup = 0;
	/**
	 * Banner height as a percentage of the shorter screen side, and rotation period in seconds;
	 * Initialize can replace both.
	 */
	int sizePercentage = 15;
	int refreshRate = 30;
	Timer rotationTimer;

	///////////////////////////////////////////////////////////////////////////////////
	// Initialize
	///////////////////////////////////////////////////////////////////////////////////
	
	public void Initialize(int _sizePercentage, int _refreshRate) {
		debugLog("Initialize");

		// Only affects banners built and timers created after this call; a rotation timer that is
		// already running keeps its old period.
		sizePercentage = _sizePercentage;
		refreshRate = _refreshRate;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Set Close Button
	///////////////////////////////////////////////////////////////////////////////////
	
	public void SetupCloseButton(int[] pixels, int w, int h) {
		// Pixels are read row by row into an ARGB bitmap, for which the array needs at least w*h
		// entries; a second bitmap mirrored top to bottom then replaces it.
		closeButtonBitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		Matrix flipMatrix = new Matrix();
		flipMatrix.preScale(1.0f, -1.0f);	
		closeButtonBitmap = Bitmap.createBitmap(closeButtonBitmap, 0, 0, w, h, flipMatrix, true);
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// Image Add
	///////////////////////////////////////////////////////////////////////////////////

	Bitmap CreateBitmap(int[] pixels, int w, int h){
		// Same vertical mirroring as SetupCloseButton, used for every banner and interstitial
		// image.
		Bitmap bmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		Matrix flipMatrix = new Matrix();
		flipMatrix.preScale(1.0f, -1.0f);	
		return Bitmap.createBitmap(bmp, 0, 0, w, h, flipMatrix, true);
	}
	
	/**
	 * Images are appended, so the rotation order follows the order of these calls.
	 */
	public void AddInterstitialImage(int[] pixels, int w, int h, String link) {
		debugLog("AddInterstitialImage");
		interstitials.add(new HouseAd(CreateBitmap(pixels, w, h), link, AdTypeInterstitial));
	}

	public void AddBannerImage(int[] pixels, int w, int h, String link) {
		debugLog("AddBannerImage");
		banners.add(new HouseAd(CreateBitmap(pixels, w, h), link, AdTypeBanner));
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// Popup Add
	///////////////////////////////////////////////////////////////////////////////////

	public void AddPopup(String link) {
		debugLog("AddPopup");
		// Popups carry no bitmap, only the link opened from the dialog's OK button.
		popups.add(new HouseAd(null, link, AdTypePopup));
	}
	

	///////////////////////////////////////////////////////////////////////////////////
	// Open Market
	///////////////////////////////////////////////////////////////////////////////////
	
	void openStore(String link) {
		// Tries the market scheme first; if no app handles it, falls back to the web store page
		// for the same package id.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + link)));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
					"http://play.google.com/store/apps/details?id=" + link)));
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// Banner Implementation
	///////////////////////////////////////////////////////////////////////////////////
	
	View.OnTouchListener bannerListener = new View.OnTouchListener() {
		// The touch point is shifted by the view's left and top so it is in parent coordinates,
		// like the hit rectangle of bannerView.
		public boolean onTouch(View v, MotionEvent event) {
			int x =  (int) (v.getLeft() + event.getX());
			int y =  (int) (v.getTop() + event.getY());
			
			Rect bannerRect = new Rect();
			bannerView.getHitRect(bannerRect);
			// Down and move events highlight the banner only while the finger stays inside it, so
			// sliding off drops the highlight.
			if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (bannerRect.contains(x, y))
				{
					bannerTouched = true;
				}
				else
					bannerTouched = false;
			} 
			// A release inside the banner counts as a click: the live banner's ad link is opened
			// and AdClicked is reported for its content name.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (bannerRect.contains(x, y))
				{
					ContentRequest bannerContent = FindBanner();
					if (bannerContent != null)
					{
						HouseAd houseAd = bannerContent.houseAd;
						openStore(houseAd.link);

						SendJson(bannerContent.contentName, AdShowHouse.AdStateClicked, 0);
					}
				}
				// Cleared on every release so that the filter applied below removes the highlight.
				bannerTouched = false;
			}
			setBannerColorFilter();
			// Consumes all touches so they do not reach views under the banner.
			return true;
		}
	};
	
	void setBannerColorFilter() {
		// The pressed state tints the image with a LIGHTEN filter; setColorFilter(0) removes the
		// tint.
		if (bannerTouched)
			bannerView.setColorFilter(0xFF0000FF, PorterDuff.Mode.LIGHTEN);
		else
			bannerView.setColorFilter(0);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Timer Implementation
	///////////////////////////////////////////////////////////////////////////////////
	
	private void CreateTimer(){
		// Only one timer exists at a time; with refreshRate 30 the first tick comes after 30000 ms
		// and then every 30000 ms.
		if (rotationTimer == null) {
			rotationTimer = new Timer();
			rotationTimer.schedule(new TimerTask() {          
				@Override
				public void run() {
					TimerMethod();
				}
			}, refreshRate * 1000, refreshRate * 1000);
		}
	}
	
	private void DeleteTimer(){
		if (rotationTimer != null) {
			// A cancelled Timer cannot be rescheduled, so it is dropped and CreateTimer builds a
			// new one.
			rotationTimer.cancel();
			rotationTimer = null;
		}
	}
	
	private void TimerMethod()
	{
		//This method is called directly by the timer
		//and runs in the same thread as the timer.

		//We call the method that will work with the UI
		//through the runOnUiThread method.
		this.activity.runOnUiThread(Timer_Tick);
	}


	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			// Rotates the live banner. DeleteBanner clears its ad, so CreateBanner builds a fresh
			// view with the next image, keeps the stored position and visibility, and reports
			// Requested, Received and Presented again.
			ContentRequest bannerContent = FindBanner();
			if (bannerContent != null) {
				DeleteBanner(bannerContent);
				CreateBanner(bannerContent, bannerContent.locationId, bannerContent.adType, bannerContent.adSize, bannerContent.adLocation);
			}
		}
	}; 
	
	///////////////////////////////////////////////////////////////////////////////////
	// Session Interface
	///////////////////////////////////////////////////////////////////////////////////

	public void StartSession() {
		debugLog("StartSession");
	}

	public void StopSession() {
		debugLog("StopSession");
	}

	public void DestroySession() {
		debugLog("DestroySession");
		// Stops banner rotation; views and requests are left in place.
		DeleteTimer();
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Layout Create/Delete
	///////////////////////////////////////////////////////////////////////////////////

	void CreateLayout() {
		try
		{
			// Built once and added on top of the activity content; on failure the error message is
			// logged and the method returns quietly.
			if (layout == null) {
				layout = new RelativeLayout(activity);
				ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				activity.addContentView(layout, mainParams);
			}
		}
		catch (Exception ex)
		{
			Log.e("AdShowHouse", ex.getMessage());
		}
	}

	void DeleteLayout() {
		// Detaches the touch listener, then removes the layout from its parent so a later
		// CreateLayout builds a new one.
		if (layout != null) {
			layout.setOnTouchListener(null);
			ViewGroup vg = (ViewGroup) layout.getParent();
			if (vg != null)
			{
				vg.removeView(layout);
				layout = null;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Banner Create/Delete
	///////////////////////////////////////////////////////////////////////////////////
	
	void SetBannerParams(RelativeLayout.LayoutParams layoutParams, int adLocation)
	{
		// Each case pins one horizontal and one vertical edge; any other value adds no rules,
		// which leaves the banner at the layout's top-left corner.
		switch (adLocation)
		{
			case BANNER_TOP_LEFT:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case BANNER_TOP_CENTER:
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case BANNER_TOP_RIGHT:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case BANNER_BOTTOM_LEFT:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			case BANNER_BOTTOM_CENTER:
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			case BANNER_BOTTOM_RIGHT:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
		}
	}
	
	int VisibilityFlag(boolean visible)
	{
		// INVISIBLE hides the banner but keeps its place in the layout.
		return visible ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE;
	}
	
	/**
	 * Returns null if the layout could not be made.
	 */
	ImageView CreateBannerView(ContentRequest contentRequest, int adLocation, boolean visible) {
		ImageView adView = null;
		CreateLayout();

		if (layout != null) {
			bannerView = new ImageView(activity);

	        
	        //Get size of window
	        Display display = activity.getWindowManager().getDefaultDisplay();
	        
	        Point size = new Point();
	        display.getSize(size);
	        // Height is measured against the shorter side, so it is the same in portrait and
	        // landscape; e.g. 1080x1920 with sizePercentage 15 gives maxh 162.
	        int side = size.x < size.y ? size.x : size.y;
	        
	        int maxh = sizePercentage * side / 100;

	        // RequestContent has already checked that banner images were added. The index advances
	        // round-robin through the list.
	        HouseAd houseAd = banners.get(currentBanner);
	        currentBanner = (currentBanner + 1) % banners.size();
	        
	        int bw = houseAd.bitmap.getWidth();
	        int bh = houseAd.bitmap.getHeight();
	        
	        // Stored on the request so the click handler opens this image's link.
	        contentRequest.houseAd = houseAd;

	        //Calc scale
	        float scale = maxh / (float)bh;
	        
	        // The height is fitted first: a 320x50 image gets scale 3.24 and becomes 1036x162.
	        int rbw = (int)(bw * scale);
	        int rbh = (int)(bh * scale);

	        //Limit max width
	        if (rbw > size.x) {
	        	// If the result is wider than the screen, the width is fitted instead: a 728x90
	        	// image would be 1310 wide at scale 1.8, so it is rescaled to 1080x133.
	        	scale = size.x / (float) bw;
		        rbw = (int)(bw * scale);
		        rbh = (int)(bh * scale);	        	
	        }
	        
	        debugLog("Banner w: " + rbw + " h: " + rbh);
	        debugLog("Banner scale: " + scale);
	        
	        RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(rbw, rbh);
	        SetBannerParams(bannerViewParams, adLocation);
	        bannerView.setLayoutParams(bannerViewParams);
	        bannerView.setImageBitmap(houseAd.bitmap);
	        bannerView.setClickable(true);
	        bannerView.setVisibility(VisibilityFlag(visible));
			bannerView.setOnTouchListener(bannerListener);

			// Add the banner view to the layout
			layout.addView(bannerView);
			
			// A new view starts unhighlighted even if the previous one was pressed when it was
			// rotated out.
			bannerTouched = false;
			setBannerColorFilter();
			
			adView = bannerView;
		}

		return adView;
	}

	void DeleteBannerView(ImageView adView) {
		if (adView != null) {
			layout.removeView(adView);
		}
		// The whole layout goes too, so every banner rebuild also recreates the container.
		DeleteLayout();
	}

	private void DeleteBanner(ContentRequest contentRequest) {
		if (contentRequest != null) {
			debugLog("DeleteBanner");
			if (contentRequest.ad != null)
			{
				DeleteBannerView((ImageView)contentRequest.ad);
				contentRequest.ad = null;
			}
			// The state goes back to none whether or not a view existed; the request itself stays
			// in requestedContents.
			contentRequest.adState = AdStateNone;
		}
	}

	private void CreateBanner(ContentRequest contentRequest, String locationId, int adType, int adSize, int adLocation) {
		if (contentRequest != null) {
			debugLog("CreateBanner");
			// A view is built only when none exists; an existing banner is kept, and only its
			// stored parameters are updated below.
			if (contentRequest.ad == null) {
				// Nothing is loaded, so the three states are reported back to back before the view
				// is added.
				contentRequest.adState = AdStateRequested;
				SendJson(contentRequest.contentName, contentRequest.adState, 0);

				contentRequest.adState = AdStateReceived;
				SendJson(contentRequest.contentName, contentRequest.adState, 0);

				contentRequest.adState = AdStatePresented;
				SendJson(contentRequest.contentName, contentRequest.adState, 0);

				contentRequest.ad = CreateBannerView(contentRequest, adLocation, contentRequest.visible);
				contentRequest.adState = AdStatePresented;
			}
			
			// Overwritten in both branches, so Timer_Tick and BannerIsAcceptable see the latest
			// request values.
			contentRequest.locationId = locationId;
			contentRequest.adType = adType;
			contentRequest.adSize = adSize;
			contentRequest.adLocation = adLocation;
		}
	}
	
	private boolean BannerIsAcceptable(ContentRequest contentRequest, String content, String locationId, int adSize, int adLocation) {
		// An existing banner is reused only when it has a view and matches the name, location id,
		// size and position; adType is not compared.
		return contentRequest != null && contentRequest.ad != null && contentRequest.contentName.equals(content) &&
			contentRequest.locationId.equals(locationId) && contentRequest.adSize == adSize && contentRequest.adLocation == adLocation;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Interstitial Implementation
	///////////////////////////////////////////////////////////////////////////////////

	public void ShowInterstitial(ContentRequest contentRequest) {
		debugLog("ShowInterstitial");
		try {
			// Set before starting the activity, so the request is already recorded when the
			// activity launches.
			visibleInterstitial = contentRequest;
			Intent houseIntent = new Intent(activity, InterstitialActivity.class);
			activity.startActivity(houseIntent);
			// Presented is reported as soon as startActivity returns.
			contentRequest.adState = AdShowHouse.AdStatePresented;
			SendJson(contentRequest.contentName, contentRequest.adState, 0);
		} catch (Exception ex) {
			// Any exception here reports AdFailed and clears visibleInterstitial.
			contentRequest.adState = AdShowHouse.AdStateFailed;
			SendJson(contentRequest.contentName, contentRequest.adState, 0);
			Log.e("AdShowHouse", ex.getMessage());
			visibleInterstitial = null;
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////
	// Popup Implementation
	///////////////////////////////////////////////////////////////////////////////////

	private void ShowAlert(CharSequence title, CharSequence message, final ContentRequest contentRequest) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

		String packageName = activity.getPackageName();
        
		// Looks up a drawable named block by name; getIdentifier gives 0 when there is none.
		int drawableId = activity.getResources().getIdentifier("block", "drawable", packageName);
		builder.setIcon(drawableId);
		
		
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// For popups, ad holds the HouseAd chosen in RequestContent, and its link is
				// opened.
				HouseAd houseAd = (HouseAd) contentRequest.ad;
				openStore(houseAd.link);
				// Once the state leaves Received, ShowContent ignores this popup until
				// RequestContent sets it back to Received.
				contentRequest.adState = AdShowHouse.AdStateClicked;
				SendJson(contentRequest.contentName, contentRequest.adState, 0);
			}
        });
        
        
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The same holds for Cancel: Closed makes ShowContent skip the popup until it is
				// requested again.
				contentRequest.adState = AdShowHouse.AdStateClosed;
				SendJson(contentRequest.contentName, contentRequest.adState, 0);
			}
        });
        
        builder.setMessage(message);
        builder.create().show();
	}

	public void ShowPopup(ContentRequest contentRequest) {
		debugLog("ShowPopup");
		try {
			// The dialog has a fixed title and no message; a failure to build or show it reports
			// AdFailed.
			ShowAlert("Download Free Game", null, contentRequest);
		} catch (Exception ex) {
			contentRequest.adState = AdShowHouse.AdStateFailed;
			SendJson(contentRequest.contentName, contentRequest.adState, 0);
			Log.e("AdShowHouse", ex.getMessage());
		}
	}

	
	///////////////////////////////////////////////////////////////////////////////////
	// Banner Lookup
	///////////////////////////////////////////////////////////////////////////////////
	
	private ContentRequest FindBanner() {
		// Returns the first banner request that still has a view, or null; RequestContent deletes
		// any other live banner before creating one.
		ContentRequest bannerContent = null;
		Collection<ContentRequest> values = requestedContents.values(); 
		Iterator<ContentRequest> valuesIterator = values.iterator(); 
		while(valuesIterator.hasNext()){ 
			ContentRequest contentRequest = valuesIterator.next();
			if (contentRequest.adType == AdShowHouse.AdTypeBanner && contentRequest.ad  != null)
			{
				bannerContent = contentRequest;
				break;
			}
		}
		return bannerContent;
	}

	
	///////////////////////////////////////////////////////////////////////////////////
	// Content Implementation
	///////////////////////////////////////////////////////////////////////////////////
	
	public void RequestContent(final String contentName, final String locationId, final int adType, final int adSize, final int adLocation) {
		debugLog("RequestContent");
		
		// The work is posted to the UI thread, so this method returns before any state is
		// reported.
		activity.runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
	    		switch (adType)
	    		{
	    		case AdShowHouse.AdTypeBanner:
	    		{
	    			// With no images, Requested and then Failed are reported and nothing is
	    			// stored, as for interstitials and popups.
	    			if (banners.isEmpty()) {
	    				SendJson(contentName, AdStateRequested, 0);
	    				SendJson(contentName, AdStateFailed, 0);
	    				break;
	    			}
	    			// bannerContent is the banner now on screen and contentRequest is the stored
	    			// request for this name; either may be null.
	    			ContentRequest bannerContent = FindBanner();
	    			ContentRequest contentRequest = requestedContents.get(contentName);
	    			
	    			// The live banner is removed when it belongs to another name or its location
	    			// id, size or position differ. For example, asking for bottom while top shows
	    			// deletes top, and asking again for top with a new position deletes and
	    			// rebuilds it.
	    			if (contentRequest != bannerContent || !BannerIsAcceptable(contentRequest, contentName, locationId, adSize, adLocation))
	    				DeleteBanner(bannerContent);
	    			
	    			// A banner request is stored once per name and reused, including after
	    			// DestroyContent.
	    			if (contentRequest == null) {
	    				contentRequest = new ContentRequest(null, contentName, locationId, adType, adSize, adLocation);
	    				requestedContents.put(contentName, contentRequest);
	    			}

		    		CreateBanner(contentRequest, locationId, adType, adSize, adLocation);
	    			
	    			// Starts rotation if it is not already running.
	    			CreateTimer();
	    		} break;
	
	    		case AdShowHouse.AdTypeInterstitial:
	    		{
	    			ContentRequest contentRequest = requestedContents.get(contentName);
	    			if (contentRequest != null)
	    			{
	    				// A stored request is not replaced. It keeps its image and is reset to
	    				// Received only if it has moved past that stage, e.g. after being
	    				// presented, so ShowContent can show it again.
	    				if (contentRequest.adState != AdShowHouse.AdStateRequested && contentRequest.adState != AdShowHouse.AdStateReceived)
	    				{
	    					contentRequest.adState = AdShowHouse.AdStateRequested;
	    					SendJson(contentRequest.contentName, contentRequest.adState, 0);
	
	    					contentRequest.adState = AdShowHouse.AdStateReceived;
	    					SendJson(contentRequest.contentName, contentRequest.adState, 0);
	    				}
	    				break;
	    			}

	    			if (interstitials.isEmpty()) {
	    				SendJson(contentName, AdStateRequested, 0);
	    				SendJson(contentName, AdStateFailed, 0);
	    				break;
	    			}

	    			// A new request takes the next image round-robin; e.g. with three images index
	    			// 2 is used and the index wraps to 0.
	    			HouseAd houseAd = interstitials.get(currentInterstitial);
	    			currentInterstitial = (currentInterstitial + 1) % interstitials.size();
	
	    			contentRequest = new ContentRequest(houseAd, contentName, locationId, adType, adSize, adLocation);
	    			
	    			contentRequest.adState = AdShowHouse.AdStateRequested;
	    			SendJson(contentRequest.contentName, contentRequest.adState, 0);
	
	    			contentRequest.adState = AdShowHouse.AdStateReceived;
	    			SendJson(contentRequest.contentName, contentRequest.adState, 0);
	
	    			// Stored only after Received is reported, so the entry is ready for
	    			// ShowContent.
	    			requestedContents.put(contentName, contentRequest);
	    		} break;

	    		case AdShowHouse.AdTypePopup:
	    		{
	    			ContentRequest contentRequest = requestedContents.get(contentName);
	    			if (contentRequest != null)
	    			{
	    				// Same reuse rule as for interstitials.
	    				if (contentRequest.adState != AdShowHouse.AdStateRequested && contentRequest.adState != AdShowHouse.AdStateReceived)
	    				{
	    					contentRequest.adState = AdShowHouse.AdStateRequested;
	    					SendJson(contentRequest.contentName, contentRequest.adState, 0);
	
	    					contentRequest.adState = AdShowHouse.AdStateReceived;
	    					SendJson(contentRequest.contentName, contentRequest.adState, 0);
	    				}
	    				break;
	    			}
	
	    			if (popups.isEmpty()) {
	    				SendJson(contentName, AdStateRequested, 0);
	    				SendJson(contentName, AdStateFailed, 0);
	    				break;
	    			}

	    			// Next popup link, taken round-robin.
	    			HouseAd houseAd = popups.get(currentPopup);
	    			currentPopup = (currentPopup + 1) % popups.size();
	
	    			contentRequest = new ContentRequest(houseAd, contentName, locationId, adType, adSize, adLocation);
	
	    			contentRequest.adState = AdShowHouse.AdStateRequested;
	    			SendJson(contentRequest.contentName, contentRequest.adState, 0);

	    			contentRequest.adState = AdShowHouse.AdStateReceived;
	    			SendJson(contentRequest.contentName, contentRequest.adState, 0);

	    			requestedContents.put(contentName, contentRequest);
	    		} break;
	    		}
	        }
	    });
	}
		
	public boolean IsContentReady(String contentName) {
		boolean isReady = false;
		debugLog("IsContentReady");
		
		// Locked on the map so that containsKey and get act as one step, as synchronizedMap
		// requires for compound access.
		synchronized (requestedContents)
		{
			if (requestedContents.containsKey(contentName))
			{
				ContentRequest contentRequest = requestedContents.get(contentName);
			
				// Readiness depends only on whether any ad of that type has been added, not on the
				// request's state.
				switch (contentRequest.adType)
				{
					case AdTypeInterstitial:
						isReady = !interstitials.isEmpty();
						break;

					case AdTypeBanner:
						isReady = !banners.isEmpty();
						break;
	
					case AdTypePopup:
						isReady = !popups.isEmpty();
						break;
					default:
						break;
				}
			}
		}

		return isReady;
	}
	
	public void ShowContent(final String contentName, boolean forced) {
		debugLog("ShowContent");
		activity.runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
	    		// Unknown names are ignored.
	    		if (requestedContents.containsKey(contentName))
	    		{
	    			ContentRequest contentRequest = requestedContents.get(contentName);
	    			switch (contentRequest.adType) {
	    			case AdShowHouse.AdTypeInterstitial:
	    				// Shown only from Received, so a second ShowContent without a new
	    				// RequestContent does nothing once the state is Presented.
	    				if (contentRequest.adState == AdShowHouse.AdStateReceived)
	    					ShowInterstitial(contentRequest);
	    				break;
	    			case AdShowHouse.AdTypeBanner:
	    				// visible is kept so that banners rebuilt later use it, and rotation
	    				// restarts.
	    				contentRequest.visible = true;
	    				if (contentRequest.ad != null)
	    				{
	    					((ImageView)contentRequest.ad).setVisibility(VisibilityFlag(true));
	    					CreateTimer();
	    				}
	    				break;
	    			case AdShowHouse.AdTypePopup:
	    				if (contentRequest.adState == AdShowHouse.AdStateReceived)
	    					ShowPopup(contentRequest);
	    				break;
	    			}
	    		}
	        }
	    });
	}
	
	public void HideContent(final String contentName) {
		debugLog("HideContent");
		activity.runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
	    		if (requestedContents.containsKey(contentName))
	    		{
	    			ContentRequest contentRequest = requestedContents.get(contentName);
	    			switch (contentRequest.adType) {
	    			case AdShowHouse.AdTypeBanner:
	    				// Hiding a banner also stops rotation; HideContent does not affect other
	    				// types.
	    				contentRequest.visible = false;
	    				if (contentRequest.ad != null)
	    				{
	    					((ImageView)contentRequest.ad).setVisibility(VisibilityFlag(false));
	    					DeleteTimer();
	    				}
	    				break;
	    			}
	    		}
	        }
	    });
	}
		
	public void DestroyContent(final String contentName) {
		debugLog("DestroyContent");
		
		activity.runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
	    		// AdDestroyed is reported even when no request exists for the name.
	    		SendJson(contentName, AdShowHouse.AdStateDestroyed, 0);
	    		
	    		if (requestedContents.containsKey(contentName))
	    		{
	    			ContentRequest contentRequest = requestedContents.get(contentName);
	    			switch (contentRequest.adType) {
	    			case AdShowHouse.AdTypeBanner:
	    				// A banner's view is removed but its request stays stored, while
	    				// interstitial and popup requests are dropped.
	    				DeleteBanner(contentRequest);
	    				break;
	    			case AdShowHouse.AdTypeInterstitial:
	    			case AdShowHouse.AdTypePopup:
	    				requestedContents.remove(contentName);
	    				break;
	    			}
	    		}
	        }
	    });
	}
}
