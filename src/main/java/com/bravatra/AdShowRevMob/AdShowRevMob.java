/*
 * Bridges a Unity game to the RevMob ad SDK. Unity calls the public methods to start a session and
 * to request, show, hide and destroy named contents, and SDK listener events come back as small
 * JSON status strings sent to the Unity object "AdShowRevMob" through its Response method. Each
 * content name maps to one ContentRequest in a synchronized map holding the ad object, its type,
 * placement, visibility and last state; listeners find the request and send JSON only when the
 * state changes. View and ad work is posted to the UI thread. Initialize or StartSession must run
 * first, because the create methods dereference the revmob field that the session start assigns.
 */
package com.bravatra.AdShowRevMob;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.RevMobTestingMode;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.revmob.ads.link.RevMobLink;
import com.revmob.ads.popup.RevMobPopup;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdShowRevMob {
	/**
	 * Captured once in the constructor; every UI-thread post and every ad creation goes through
	 * this activity.
	 */
	private Activity activity = null;
	/**
	 * Full-screen overlay that hosts the single banner; created lazily by CreateBannerAd and set
	 * back to null by DestroyBanner once it is detached from its parent.
	 */
	private RelativeLayout layout = null;
	
	/**
	 * Assigned on the UI thread by StartSessionUI, so it is still null right after StartSession
	 * returns; every Create method calls it directly.
	 */
	private RevMob revmob;
	
	/**
	 * SendJson turns each state into the string Unity receives; AdStateNone has no case there and
	 * is reported as "AdUnknown".
	 */
	static final int 
		AdStateNone = 0,
		AdStateRequested = 1,
		AdStateReceived = 2,
		AdStatePresented = 3,
		AdStateClosed = 4,
		AdStateClicked = 5,
		AdStateFailed = 6,
		AdStateUsed = 7;
	
	/**
	 * Dispatch codes for RequestContent, LoadAd, ShowContent, HideContent and DestroyContent;
	 * Video and Wall match no case in RequestContent, so requests of those types do nothing.
	 */
	static final int
		AdTypeNone = 0,
		AdTypeBanner = 1,
		AdTypeInterstitial = 2,
		AdTypeVideo = 3,
		AdTypePopup = 4,
		AdTypeWall = 5,
		AdTypeLink = 6;
	
	/**
	 * The size code is stored on the request and a change of it forces a new banner, but the
	 * banner's pixel size comes from sizePercentage in SetupAdLocation.
	 */
	public static final int
		ADSIZE_BANNER = 0,
		ADSIZE_SMARTBANNER = 1,
		ADSIZE_IAB_MRECT = 2,
		ADSIZE_IAB_BANNER = 3,
		ADSIZE_IAB_LEADERBOARD = 4;
	
	/**
	 * Top or bottom picks the parent-alignment rule and left, center or right picks the overlay
	 * gravity in SetupAdLocation; a value outside 0 to 5 adds neither.
	 */
	public static final int
		BANNER_TOP_LEFT = 0,
		BANNER_TOP_CENTER = 1,
		BANNER_TOP_RIGHT = 2,
		BANNER_BOTTOM_LEFT = 3,
		BANNER_BOTTOM_CENTER = 4,
		BANNER_BOTTOM_RIGHT = 5;
		
	/**
	 * Non-null only while a banner retry is pending; CreateTimer refuses to make a second one.
	 */
	Timer retryTimer;
	
	/**
	 * Keyed by content name, one request per name. IsContentReady reads it on the caller's thread
	 * while the posted runnables change it on the UI thread, which is why the map is wrapped.
	 */
	private Map<String, ContentRequest> requestedContents = Collections.synchronizedMap(new HashMap<String, ContentRequest>());
	/**
	 * Banner height as a percentage of the shorter screen side; Initialize overwrites the default
	 * of 15, and only banners placed afterwards use the new value.
	 */
	private int sizePercentage = 15;
	
	private boolean useTestAds = false;
	/**
	 * Written by the session-start listener callbacks.
	 */
	private boolean sessionIsRunning = false;

	/**
	 * Only captures the current Unity activity; no session is started until Initialize or
	 * StartSession.
	 */
	public AdShowRevMob() {
		debugLog("AdShowRevMob()");
		activity = UnityPlayer.currentActivity;
	}
			
	private static void debugLog(String msg) {
		Log.i("AdShowRevMob", msg);
	}
	
	private static void SendMessageToUnity(String message) {
        debugLog("Send message to unity!");
		UnityPlayer.UnitySendMessage("AdShowRevMob", "Response", message);
	}

	/**
	 * Builds the message by plain concatenation. For example SendJson("menu", AdStateFailed, 0)
	 * yields {"provider":"RevMob","content":"menu","state":"AdFailed","error":"Request did
	 * fail!"}, while every other state yields just the three fields.
	 */
	private void SendJson(String contentName, int adState, int errorCode)
	{
		String json = "{";
		json += "\"provider\":\"RevMob\",";
		json += "\"content\":\"" + contentName + "\",";
		json += "\"state\":";
		switch (adState)
		{
		case AdStateRequested:
			json += "\"AdRequested\"";
            break;
		case AdStateReceived:
			json += "\"AdReceived\"";
            break;
		case AdStatePresented:
			json += "\"AdPresented\"";
            break;
		case AdStateClosed:
			json += "\"AdClosed\"";
            break;
		case AdStateClicked:
			json += "\"AdClicked\"";
            break;
		case AdStateUsed:
			json += "\"AdUsed\"";
            break;
		// Only the failed state appends a comma and a fourth "error" field, so the closing brace
		// stays valid for all other states.
		case AdStateFailed:
			json += "\"AdFailed\",";
			json += "\"error\":\"Request did fail!\"";
            break;
		default:
			json += "\"AdUnknown\"";
			break;
		}
		json += "}";
        Log.i("AdShowRevMob", json);
		SendMessageToUnity(json);
	}
	
	/**
	 * The session is started inside a UI-thread runnable, so revmob and the testing mode are set
	 * some time after this method returns.
	 */
	private void StartSessionUI(final Activity activity, final boolean useTestAds) {
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Only the session callbacks act here; the ad callbacks stay empty because each
            	// created ad gets its own listener.
            	RevMobAdsListener startListener = new RevMobAdsListener() {

    	    	    @Override
    	    	    public void onRevMobSessionIsStarted() {
    	    	    	sessionIsRunning = true;
    	    	    	debugLog("Session started");
    	    	    }

    	    	    @Override
    	    	    public void onRevMobSessionNotStarted(String message) {
    	    	    	sessionIsRunning = false;
    	    	    	debugLog("Session not started!");
    	    	    }

					@Override
					public void onRevMobEulaIsShown() {
						debugLog("Eula is Shown");
					}

					@Override
					public void onRevMobEulaWasAcceptedAndDismissed() {
						debugLog("Eula was accepted");
					}

					@Override
					public void onRevMobEulaWasRejected() {
						debugLog("Eula was rejected");
					}

					@Override
					public void onRevMobAdClicked() {
					}

					@Override
					public void onRevMobAdDismiss() {
					}

					@Override
					public void onRevMobAdDisplayed() {
					}

					@Override
					public void onRevMobAdNotReceived(String message) {
					}

					@Override
					public void onRevMobAdReceived() {
					}
    	    	};
            
            	// Test mode is applied only when the start call returns an object, and only when
            	// test ads were requested.
            	revmob = RevMob.startWithListener(activity, startListener);
            	if (revmob != null)
            	{
            		if (useTestAds) {
            			debugLog("Use Test Ads");
            			revmob.setTestingMode(RevMobTestingMode.WITH_ADS);
            		}
            	}
            }
        });
    }

	/**
	 * Passes the current useTestAds value, so Initialize sets it before calling this.
	 */
	public void StartSession() {
		debugLog("StartSession");
		StartSessionUI(activity, useTestAds);
	}

	/**
	 * Only logs; the session object and contents are left as they are.
	 */
	public void StopSession() {
		debugLog("StopSession");
	}

    /**
     * Only the banner and its retry timer are removed, on the UI thread; other contents stay in
     * the map.
     */
    public void DestroySession() {
    	debugLog("DestroySession");
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// FindBanner returns null when no banner ad exists and DeleteBanner ignores null;
            	// the banner request itself stays in the map with its ad cleared and state reset.
            	DeleteBanner(FindBanner());
            	DeleteTimer();
            }
        });
    }
	
	/**
	 * Settings are stored before StartSession so the session start sees the test flag.
	 */
	public void Initialize(boolean testEnabled, int sizePercentage) {
		debugLog("Initialize");
		useTestAds = testEnabled;
		this.sizePercentage = sizePercentage;
        StartSession();
    }

    /**
     * Finds the request by name and calls load with its stored location id, cast by adType. A
     * missing request or null ad does nothing, and Video and Wall load nothing. The fullscreen,
     * popup and link helpers call it right after storing the ad; banners load inside
     * CreateBannerAd instead.
     */
    private void LoadAd(String contentName) {
		ContentRequest request = FindRequest(contentName);
		if (request != null && request.ad != null) {
			switch (request.adType) {
			case AdTypeBanner:
				((RevMobBanner)request.ad).load(request.locationId);
				break;
			case AdTypeInterstitial: 
				((RevMobFullscreen)request.ad).load(request.locationId);
				break;
			case AdTypeVideo:
				break;
			case AdTypePopup:
				((RevMobPopup)request.ad).load(request.locationId);
				break;
			case AdTypeWall:
				break;
			case AdTypeLink:
				((RevMobLink)request.ad).load(request.locationId);
				break;
			}
		}
    }
    
	/**
	 * The listener captures contentName and looks the request up on each event, so events for a
	 * content already removed by DestroyContent are dropped. Each handler sends JSON only on a
	 * change: two onRevMobAdReceived calls in a row set AdStateReceived and send "AdReceived"
	 * once, and the second sends nothing.
	 */
	public RevMobFullscreen CreateFullscreenAd(final String contentName, String locationId) {
		return revmob.createFullscreen(activity, new RevMobAdsListener() {
			@Override
		    public void onRevMobAdClicked() {
			 	debugLog("adClicked");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateClicked)
    	    		{
    	    			request.adState = AdStateClicked;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
		    }

			@Override
			public void onRevMobAdDismiss() {
			 	debugLog("adClosed");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateClosed)
    	    		{
    	    			request.adState = AdStateClosed;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			@Override
			public void onRevMobAdDisplayed() {
			 	debugLog("adPresented");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStatePresented)
    	    		{
    	    			request.adState = AdStatePresented;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			// Failed is not a busy state for RequestContent, so a later request for the same name
			// builds a new ad.
			@Override
			public void onRevMobAdNotReceived(String message) {
			 	debugLog("adFailed: " + message);
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateFailed)
    	    		{
    	    			request.adState = AdStateFailed;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			@Override
			public void onRevMobAdReceived() {
			 	debugLog("adReceived");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateReceived)
    	    		{
    	    			request.adState = AdStateReceived;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			@Override
			public void onRevMobSessionIsStarted() {
			}

			@Override
			public void onRevMobSessionNotStarted(String message) {
			}

			@Override
			public void onRevMobEulaIsShown() {
			}

			@Override
			public void onRevMobEulaWasAcceptedAndDismissed() {
			}

			@Override
			public void onRevMobEulaWasRejected() {
			}
		});
	}

	/**
	 * Same event-to-state pattern as CreateFullscreenAd. This overload builds the ad; the
	 * CreatePopup(ContentRequest) overload stores it on the request and loads it.
	 */
	public RevMobPopup CreatePopup(final String contentName, String locationId) {
		return revmob.createPopup(activity, new RevMobAdsListener() {
			@Override
		    public void onRevMobAdClicked() {
			 	debugLog("adClicked");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateClicked)
    	    		{
    	    			request.adState = AdStateClicked;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
		    }

			@Override
			public void onRevMobAdDismiss() {
			 	debugLog("adClosed");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateClosed)
    	    		{
    	    			request.adState = AdStateClosed;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			@Override
			public void onRevMobAdDisplayed() {
			 	debugLog("adPresented");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStatePresented)
    	    		{
    	    			request.adState = AdStatePresented;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			@Override
			public void onRevMobAdNotReceived(String message) {
			 	debugLog("adFailed");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateFailed)
    	    		{
    	    			request.adState = AdStateFailed;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			@Override
			public void onRevMobAdReceived() {
			 	debugLog("adReceived");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateReceived)
    	    		{
    	    			request.adState = AdStateReceived;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			@Override
			public void onRevMobSessionIsStarted() {
			}

			@Override
			public void onRevMobSessionNotStarted(String message) {
			}

			@Override
			public void onRevMobEulaIsShown() {
			}

			@Override
			public void onRevMobEulaWasAcceptedAndDismissed() {
			}

			@Override
			public void onRevMobEulaWasRejected() {
			}
		});
	}

	/**
	 * Same event-to-state pattern as CreateFullscreenAd; the CreateLink(ContentRequest) overload
	 * stores and loads the result.
	 */
	public RevMobLink CreateLink(final String contentName, String locationId) {
		return revmob.createAdLink(activity, new RevMobAdsListener() {
			@Override
		    public void onRevMobAdClicked() {
			 	debugLog("adClicked");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateClicked)
    	    		{
    	    			request.adState = AdStateClicked;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
		    }

			@Override
			public void onRevMobAdDismiss() {
			 	debugLog("adClosed");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateClosed)
    	    		{
    	    			request.adState = AdStateClosed;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			@Override
			public void onRevMobAdDisplayed() {
			 	debugLog("adPresented");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStatePresented)
    	    		{
    	    			request.adState = AdStatePresented;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			@Override
			public void onRevMobAdNotReceived(String message) {
			 	debugLog("adFailed");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateFailed)
    	    		{
    	    			request.adState = AdStateFailed;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			@Override
			public void onRevMobAdReceived() {
			 	debugLog("adReceived");
    	    	ContentRequest request = FindRequest(contentName);
    	    	if (request != null)
    	    	{
    	    		if (request.adState != AdStateReceived)
    	    		{
    	    			request.adState = AdStateReceived;
    	    			SendJson(request.contentName, request.adState, 0);
    	    		}
    	    	}
			}

			@Override
			public void onRevMobSessionIsStarted() {
			}

			@Override
			public void onRevMobSessionNotStarted(String message) {
			}

			@Override
			public void onRevMobEulaIsShown() {
			}

			@Override
			public void onRevMobEulaWasAcceptedAndDismissed() {
			}

			@Override
			public void onRevMobEulaWasRejected() {
			}
		});
	}

    /**
     * First run after 30 seconds, then every 30 seconds until DeleteTimer; the null check keeps at
     * most one timer.
     */
    private void CreateTimer()
    {
    	if (retryTimer == null)
    	{
    		retryTimer = new Timer();
    		retryTimer.schedule(new TimerTask() {
    		    @Override
    		    public void run() {
    		        // TimerTask runs on the Timer's own background thread, so TimerMethod hands
    		        // the work to the UI thread.
    		        TimerMethod();
    		    }

    		}, 30000, 30000);
    	}
    }

    /**
     * Cancelling stops future runs, and clearing the field lets CreateTimer start a fresh timer on
     * the next failure.
     */
    private void DeleteTimer()
    {
    	if (retryTimer != null)
    	{
    		retryTimer.cancel();
    		retryTimer = null;
    	}
    }

	/**
	 * Rebuilds the banner with its stored location, type, size and position. DeleteBanner clears
	 * request.ad, so CreateBanner takes its create branch and sends "AdRequested". The timer is
	 * then deleted, so each failure causes one rebuild; if the rebuild fails too, the state goes
	 * Requested to Failed and bannerListener starts a new timer.
	 */
	private Runnable Timer_Tick = new Runnable() {
	    public void run() {
	        ContentRequest request = FindBanner();
	    	if (request != null && request.ad != null)
	    	{
	        	DeleteBanner(request);
	      		CreateBanner(request, request.locationId, request.adType, request.adSize, request.adLocation);
		        DeleteTimer();
	    	}
	    }
	};
    
    /**
     * Called from the timer thread; the view changes in Timer_Tick must run on the UI thread.
     */
    private void TimerMethod()
    {
        activity.runOnUiThread(Timer_Tick);
    }
	
    /**
     * Needs layout to be non-null; CreateBannerAd calls it only after the overlay exists. It only
     * logs.
     */
    public void ViewResolution() {
    	View view = layout.getRootView();
    	int w = view.getWidth();
    	int h = view.getHeight();
    	debugLog("Screen W:"+w+" H:"+h);
    	
        // Country of the current locale
        String countryCode = Locale.getDefault().getCountry();
        debugLog("CountryCode: "+countryCode);
    }
	
	/**
	 * Removes the banner view, then detaches the overlay; layout is cleared only when a parent was
	 * found, and the next CreateBannerAd then adds a fresh overlay.
	 */
	public void DestroyBanner(RevMobBanner adView) {
		// Clear banner
		if (layout != null) {
			// Remove banner
			if (adView != null) {
				layout.removeView(adView);
			}
			// Destroy layout
			ViewGroup vg = (ViewGroup)layout.getParent();
			if (vg != null) {
				vg.removeView(layout);
				layout = null;
			}
		}
    }
    
    /**
     * Either adds a new MATCH_PARENT overlay on top of the activity content or reuses the existing
     * one after removing the banner tagged "RevMobBanner", so the overlay holds at most one tagged
     * banner. Loading starts before positioning. All banners share bannerListener, so their events
     * are matched to a request through FindBanner, not by name.
     */
    public RevMobBanner CreateBannerAd(String locationId, final int adSize, final int adLocation) {
    	// Prepare layout
    	if (layout == null) {
        	layout = new RelativeLayout(activity);

	    	// Declare layout params
	    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
	    			ViewGroup.LayoutParams.MATCH_PARENT, 
	    			ViewGroup.LayoutParams.MATCH_PARENT);
	
	    	// Add layout to activity
	    	activity.addContentView(layout, params);
		} else {
			// Is there already another ad in the layout?
			RevMobBanner oldAd = (RevMobBanner) layout.findViewWithTag("RevMobBanner");
			if (oldAd != null) {
				oldAd.hide();
				layout.removeView(oldAd);
			}
		}
    	
    	ViewResolution();
		RevMobBanner adView = revmob.createBanner(activity, bannerListener);
		adView.load(locationId);
		// The tag is what both the reuse branch above and SetupAdLocation search for.
		adView.setTag("RevMobBanner");
		
		SetupAdLocation(adView, adLocation, adSize);
		return adView;
    }
    
    /**
     * Clearing ad makes FindBanner skip this request and makes the next CreateBanner build a new
     * view; resetting the state lets RequestContent and IsContentReady treat it as not loaded. The
     * request stays in the map with its placement fields.
     */
    private void DeleteBanner(ContentRequest request) {
		if (request != null)
		{
			debugLog("DeleteBanner");
			DestroyBanner((RevMobBanner)request.ad);
			request.ad = null;
			request.adState = AdStateNone;
		}
    }

    /**
     * INVISIBLE hides the banner but keeps its space in the overlay.
     */
    private int VisibleFlag(boolean visible) {
    	return (visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A banner is built only when the request has no ad; an existing one is kept and only its
     * visibility and stored placement change. "AdRequested" goes to Unity before the banner is
     * created.
     */
    private void CreateBanner(ContentRequest request, String locationId, int adType, int adSize, int adLocation) {
    	if (request != null)
    	{
        	if (request.ad == null)
        	{
    			SendJson(request.contentName, AdStateRequested, 0);
        		request.ad = CreateBannerAd(locationId, adSize, adLocation);
        		request.adState = AdStateRequested;
        	}
        	((RevMobBanner)request.ad).setVisibility(VisibleFlag(request.visible));
    		// Stored after creation so Timer_Tick can rebuild with the same values and
    		// BannerIsAcceptable compares against the latest request.
    		request.locationId = locationId;
    		request.adType = adType;
    		request.adSize = adSize;
    		request.adLocation = adLocation;
    	}
    }

    /**
     * Removes the view first if a view with its tag is already in the overlay, because Android
     * refuses to add a child that already has a parent.
     */
    private void SetupAdLocation(RevMobBanner adView, int adLocation, int adSize) {
    	if (layout.findViewWithTag(adView.getTag()) != null)
    		layout.removeView(adView);
    	
    	Display display = activity.getWindowManager().getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);

    	int mins;
		if (size.x < size.y)
			mins = size.x; 
		else
			mins = size.y;
    	int maxs;
		if (size.x > size.y)
			maxs = size.x;
		else
			maxs = size.y;

		// Height is sizePercentage of the shorter side with integer truncation, and width keeps
		// the 350:50 ratio. On a 1080x1920 screen at 15 percent: mins 1080, minh 162, scale 3.24,
		// giving 1134 by 162, which fits within 1920.
		int minh = mins * sizePercentage / 100;
		final int bw = 350;
		final int bh = 50; 
		float scale = (float)minh / bh;
		int rbw = (int)(bw * scale);
		int rbh = (int)(bh * scale);
		
		// Shrink to fit the long screen side
		if (rbw > maxs)
		{
			scale = (float)maxs / bw;
			rbw = (int)(bw * scale);
			rbh = (int)(bh * scale);
		}
		debugLog("Banner w: " + rbw + " h: " + rbh);
    	
    	RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(rbw, rbh);

    	// Gravity is set on the shared overlay, so it also applies to anything else placed in it.
    	switch (adLocation)
    	{
    	case BANNER_TOP_LEFT:
    		debugLog("BannerTopLeft");
    		layout.setGravity(Gravity.LEFT);
    		adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		break;
    	case BANNER_TOP_CENTER:
    		debugLog("BannerTopCenter");
    		layout.setGravity(Gravity.CENTER_HORIZONTAL);
    		adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		break;
    	case BANNER_TOP_RIGHT:
    		debugLog("BannerTopRight");
    		layout.setGravity(Gravity.RIGHT);
    		adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		break;
    	case BANNER_BOTTOM_LEFT:
    		debugLog("BannerBottomLeft");
    		layout.setGravity(Gravity.LEFT);
    		adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		break;
    	case BANNER_BOTTOM_CENTER:
    		debugLog("BannerBottomCenter");
    		layout.setGravity(Gravity.CENTER_HORIZONTAL);
    		adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		break;
    	case BANNER_BOTTOM_RIGHT:
    		debugLog("BannerBottomRight");
    		layout.setGravity(Gravity.RIGHT);
    		adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		break;
    	}
    	
    	// The view was just removed or never attached, so getRootView finds no parent and returns
    	// adView itself.
    	layout.addView(adView.getRootView(), adViewParams);
    }

    /**
     * True only when an ad exists and name, location id, size and position all match. For example
     * the same name moved from BANNER_BOTTOM_CENTER to BANNER_TOP_CENTER returns false, and
     * RequestContent deletes and rebuilds the banner.
     */
    private boolean BannerIsAcceptable(ContentRequest request, String contentName, String locationId, int adSize, int adLocation) {
    	if (request != null && 
    		request.ad != null && 
			request.contentName.equals(contentName) &&
			request.locationId.equals(locationId) &&
			request.adSize == adSize &&
			request.adLocation == adLocation)
			return true;

    	return false;
    }
    
    /**
     * The ad must be stored on the request before LoadAd, which finds it by name and skips a null
     * ad. "AdRequested" is sent before loading begins.
     */
    private void CreateFullscreen(ContentRequest request) {
    	if (request != null)
    	{
    		request.ad = CreateFullscreenAd(request.contentName, request.locationId);
    		request.adState = AdStateRequested;
			SendJson(request.contentName, request.adState, 0);
    		LoadAd(request.contentName);
    	}
    }

    private void CreatePopup(ContentRequest request) {
    	if (request != null)
    	{
    		request.ad = CreatePopup(request.contentName, request.locationId);
    		request.adState = AdStateRequested;
			SendJson(request.contentName, request.adState, 0);
    		LoadAd(request.contentName);
    	}
    }

    private void CreateLink(ContentRequest request) {
    	if (request != null)
    	{
    		request.ad = CreateLink(request.contentName, request.locationId);
    		request.adState = AdStateRequested;
			SendJson(request.contentName, request.adState, 0);
    		LoadAd(request.contentName);
    	}
    }

    /**
     * Runs on the UI thread. For banners, the live banner is deleted when the new name differs
     * from it or its placement changed; requesting "b" while "a" is shown clears a's ad but keeps
     * a in the map. For other types, a request already in Requested or Received is left alone, and
     * any other state replaces the ad.
     */
    public void RequestContent(final String contentName, final String locationId,
    		final int adType, final int adSize, final int adLocation) {
    	
    	debugLog(contentName + " " + locationId + " " + adType);
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	switch (adType)
            	{
            	case AdTypeBanner:
            	    {
            	    	ContentRequest current = FindBanner();
            	    	ContentRequest request = requestedContents.get(contentName);
            	        // Also true when no banner is live and the request is new: both are null,
            	        // BannerIsAcceptable is false, and DeleteBanner ignores the null.
            	        if (request != current || !BannerIsAcceptable(request, contentName, locationId, adSize, adLocation)) {
            	        	DeleteBanner(current);
                	    }
            	        if (request == null) {
            	        	request = new ContentRequest(null, contentName, locationId, adType, adSize, adLocation);
        					requestedContents.put(contentName, request);
            	        }
            	        CreateBanner(request, locationId, adType, adSize, adLocation);
            	    }
            	    break;
            	case AdTypeInterstitial:
            		{
            			ContentRequest request = requestedContents.get(contentName);
            			if (request == null)
            			{
            				request = new ContentRequest(null, contentName, locationId, adType, adSize, adLocation);
            				requestedContents.put(contentName, request);
            			}
            			// Requested means a load is pending and Received means one is ready, so a
            			// repeat request returns from the whole runnable without reloading.
            			if (request.adState == AdStateReceived || request.adState == AdStateRequested)
            				return;
            			CreateFullscreen(request);
            		}
            		break;
            	case AdTypePopup:
            		{
            			ContentRequest request = requestedContents.get(contentName);
            			if (request == null) {
    				    	request = new ContentRequest(null, contentName, locationId, adType, adSize, adLocation);
    						requestedContents.put(contentName, request);
            			}
            			if (request.adState == AdStateReceived || request.adState == AdStateRequested)
            				return;
            			CreatePopup(request);
            		}
            		break;
            	case AdTypeLink:
            		{
            			ContentRequest request = requestedContents.get(contentName);
            			if (request == null) {
    				    	request = new ContentRequest(null, contentName, locationId, adType, adSize, adLocation);
    						requestedContents.put(contentName, request);
            			}
            			if (request.adState == AdStateReceived || request.adState == AdStateRequested)
            				return;
            			CreateLink(request);
            		}
            		break;
            	}
            }
        });
	}

	/**
	 * Runs synchronously on the caller's thread. Holding the map lock keeps containsKey and get
	 * together against UI-thread changes, since the synchronized wrapper locks on itself. A banner
	 * counts as ready while received or on screen, an interstitial only while received, and popups
	 * and links always report false here.
	 */
	public boolean IsContentReady(String contentName) {
		boolean ready = false;
    	debugLog("IsContentReady");
    	synchronized (requestedContents) {
    		if (requestedContents.containsKey(contentName)) {
    			ContentRequest request = requestedContents.get(contentName);
    			switch (request.adType) {
    			case AdTypeBanner:
    				if (request.adState == AdStateReceived || request.adState == AdStatePresented)
    					ready = true;
    				break;
    			case AdTypeInterstitial:
    				if (request.adState == AdStateReceived)
    					ready = true;
    				break;
    			case AdTypePopup:
    				break;
    			case AdTypeLink:
    				break;
    			}
    		}
    	}
		return ready;
	}

	/**
	 * Runs later on the UI thread and sends nothing to Unity itself; the ad listeners report
	 * presentation. An unknown name does nothing.
	 */
	public void ShowContent(final String contentName, final boolean forced) {
    	debugLog("ShowContent");
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (requestedContents.containsKey(contentName))
            	{
            		ContentRequest request = requestedContents.get(contentName);
            		switch (request.adType) {
            		case AdTypeBanner:
            			// Set even when no banner view exists yet, so CreateBanner applies it when
            			// the banner is built.
            			request.visible = true;
            			if (request.ad != null)
            				((RevMobBanner)request.ad).setVisibility(View.VISIBLE);
            			break;
            		case AdTypeInterstitial:
            			request.forced = forced;
            			// Forced sets autoshow so the ad shows once it loads. An ad already received
            			// shows now; unforced, the call does nothing before that.
            			if (request.ad != null) {
            				if (forced)
            					((RevMobFullscreen)request.ad).autoshow = true;
            				if (request.adState == AdStateReceived)
            					((RevMobFullscreen)request.ad).show();
            			}
            			break;
            		case AdTypePopup:
            			if (request.ad != null) {
            				// Unlike the interstitial branch, the forced flag is not stored on a
            				// popup request.
            				if (forced)
            					((RevMobPopup)request.ad).autoshow = true;
            				if (request.adState == AdStateReceived)
            					((RevMobPopup)request.ad).show();
            			}
            			break;
            		case AdTypeLink:
            			if (request.ad != null) {
            				// Links use autoopen and open in place of autoshow and show.
            				if (forced)
            					((RevMobLink)request.ad).autoopen = true;
            				if (request.adState == AdStateReceived)
            					((RevMobLink)request.ad).open();
            			}
            			break;
            		}
            	}
            }
        });
	}

	/**
	 * Links have no case here, so hiding one does nothing; for banners the hidden flag is
	 * remembered for a banner created later.
	 */
	public void HideContent(final String contentName) {
		debugLog("HideContent");
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (requestedContents.containsKey(contentName))
            	{
            		ContentRequest request = requestedContents.get(contentName);
            		switch (request.adType) {
            		case AdTypeBanner:
            			request.visible = false;
            			if (request.ad != null)
            				((RevMobBanner)request.ad).setVisibility(View.INVISIBLE);
            			break;
            		case AdTypeInterstitial:
            			if (request.ad != null)
            				((RevMobFullscreen)request.ad).hide();
            			break;
            		case AdTypePopup:
            			if (request.ad != null)
            				((RevMobPopup)request.ad).hide();
            			break;
            		}
            	}
            }
        });
	}

	/**
	 * Removing the request from the map means later events from this content's listener find
	 * nothing and are dropped. A banner also stops its retry timer, so a pending retry cannot
	 * rebuild it.
	 */
	public void DestroyContent(final String contentName) {
		debugLog("DestroyContent");
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (requestedContents.containsKey(contentName)) {
            		ContentRequest request = requestedContents.get(contentName);
            		switch (request.adType) {
            		case AdTypeBanner:
            			DeleteBanner(request);
            			DeleteTimer();
       					requestedContents.remove(contentName);
            			break;
            		case AdTypeInterstitial:
            			((RevMobFullscreen)request.ad).hide();
                		requestedContents.remove(contentName);
            			break;
            		case AdTypePopup:
            			((RevMobPopup)request.ad).hide();
                		requestedContents.remove(contentName);
            			break;
            		case AdTypeLink:
            			((RevMobLink)request.ad).cancel();
                		requestedContents.remove(contentName);
            			break;
            		}
            	}
            }
        });
	}

    /**
     * Returns null for an unknown name, which every caller checks before use.
     */
    private ContentRequest FindRequest(String contentName) {
    	if (requestedContents.containsKey(contentName))
    	{
    		return requestedContents.get(contentName);
    	}
    	return null;
    }

    /**
     * Returns the first banner request whose ad exists. RequestContent deletes the live banner
     * before another name builds one, so in the shown flow at most one such request exists and map
     * order does not matter.
     */
    private ContentRequest FindBanner() {
        for (Iterator<ContentRequest> iter = requestedContents.values().iterator(); iter.hasNext(); ) {
        	ContentRequest request = iter.next();
        	if (request.adType == AdTypeBanner && request.ad != null)
        		return request;
        }
        return null;
    }

	/**
	 * Shared by every banner view, so each event goes to whichever request FindBanner returns;
	 * events that arrive after DeleteBanner cleared the ad find nothing and are ignored.
	 */
	RevMobAdsListener bannerListener = new RevMobAdsListener() {	
		public void onRevMobAdClicked() {
	 	    debugLog("adClicked");
	    	ContentRequest request = FindBanner();
	    	if (request != null)
	    	{
	    		if (request.adState != AdStateClicked)
	    		{
	    			request.adState = AdStateClicked;
	    			SendJson(request.contentName, request.adState, 0);
	    		}
	    	}
		}

		public void onRevMobAdDismiss() {
	 	    debugLog("adClosed");
	    	ContentRequest request = FindBanner();
	    	if (request != null)
	    	{
	    		if (request.adState != AdStateClosed)
	    		{
	    			request.adState = AdStateClosed;
	    			SendJson(request.contentName, request.adState, 0);
	    		}
	    	}
		}

		public void onRevMobAdDisplayed() {
	 	    debugLog("adPresented");
	    	ContentRequest request = FindBanner();
	    	if (request != null)
	    	{
	    		if (request.adState != AdStatePresented)
	    		{
	    			request.adState = AdStatePresented;
	    			SendJson(request.contentName, request.adState, 0);
	    		}
	    	}
		}

		public void onRevMobAdNotReceived(String message) {
	 	    debugLog("adFailed: " + message);
	    	ContentRequest request = FindBanner();
	    	if (request != null)
	    	{
	    		if (request.adState != AdStateFailed)
	    		{
	    			request.adState = AdStateFailed;
	    			SendJson(request.contentName, request.adState, 0);
	    			// The retry timer starts only on a change into Failed; a rebuild by Timer_Tick
	    			// resets the state through None and Requested, so a later failure starts a new
	    			// timer.
	    			CreateTimer();
	    		}
	    	}
		}

		public void onRevMobAdReceived() {
	 	    debugLog("adReceived");
	    	ContentRequest request = FindBanner();
	    	if (request != null)
	    	{
	    		if (request.adState != AdStateReceived)
	    		{
	    			request.adState = AdStateReceived;
	    			SendJson(request.contentName, request.adState, 0);
	    			// A successful load cancels any pending retry, so the timer cannot tear down a
	    			// banner that is now showing.
	    			DeleteTimer();
	    		}
	    	}
		}

		// Session events are handled by the start listener in StartSessionUI; these stay empty.
		public void onRevMobSessionIsStarted() {
    	}

    	public void onRevMobSessionNotStarted(String message) {
    	}

    	public void onRevMobEulaIsShown() {
    	}

    	public void onRevMobEulaWasAcceptedAndDismissed() {
    	}

    	public void onRevMobEulaWasRejected() {
    	}
	};

}
