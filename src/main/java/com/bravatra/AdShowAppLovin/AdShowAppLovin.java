/*
 * Connects Unity calls to the AppLovin SDK for banner and interstitial ads, and reports each state
 * change back to Unity as a JSON string built by SendJson. Requests are kept in requestedContents
 * by content name, and most Unity-facing methods post their work to the UI thread. A banner is one
 * AppLovinAdView placed in a RelativeLayout laid over the activity content, and a failed banner
 * load starts a 30 second retry timer. Interstitials share one interstitialAdState for the single
 * loaded ad, and UpdateInterstitialState copies each change of it to every interstitial request
 * under a lock. Initialize (or StartSession) has to run before any request, because appLovin stays
 * null until then.
 */
package com.bravatra.AdShowAppLovin;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class AdShowAppLovin {

	/**
	 * Ad type codes; RequestContent, ShowContent, HideContent and DestroyContent act only on
	 * AdTypeBanner and AdTypeInterstitial.
	 */
	static final int AdTypeNone               = 0;
	static final int AdTypeBanner             = 1;
	static final int AdTypeInterstitial       = 2;
	static final int AdTypeVideo              = 3;
	static final int AdTypePopup              = 4;
	static final int AdTypeWall               = 5;
	static final int AdTypeLink               = 6;

    /**
     * Request state codes, which SendJson turns into names for Unity; AdStateUsed is only ever
     * sent and never stored in a request.
     */
    static final int AdStateNone              = 0;
    static final int AdStateRequested         = 1;
    static final int AdStateReceived          = 2;
    static final int AdStatePresented         = 3;
    static final int AdStateClosed            = 4;
    static final int AdStateClicked           = 5;
    static final int AdStateFailed            = 6;
    static final int AdStateUsed              = 7;

    /**
     * Size codes that CreateBannerAd maps to AppLovin sizes; both ADSIZE_SMARTBANNER and
     * ADSIZE_IAB_BANNER end up as AppLovinAdSize.BANNER.
     */
    public static final int ADSIZE_BANNER              =  0;
    public static final int ADSIZE_SMARTBANNER         =  1;
    public static final int ADSIZE_IAB_MRECT           =  2;
    public static final int ADSIZE_IAB_BANNER          =  3;
    public static final int ADSIZE_IAB_LEADERBOARD     =  4;

    /**
     * Placement codes; SetupAdLocation turns the TOP/BOTTOM half into an alignment rule and the
     * LEFT/CENTER/RIGHT half into container gravity.
     */
    public static final int BANNER_TOP_LEFT            = 0;
    public static final int BANNER_TOP_CENTER          = 1;
    public static final int BANNER_TOP_RIGHT           = 2;
    public static final int BANNER_BOTTOM_LEFT         = 3;
    public static final int BANNER_BOTTOM_CENTER       = 4;
    public static final int BANNER_BOTTOM_RIGHT        = 5;

    /**
     * Null until StartSession runs; DestroySession sets it back to null, so the next StartSession
     * initializes the SDK again.
     */
    AppLovinSdk appLovin = null;
	/**
	 * Container that holds the banner view; CreateBannerAd creates it and adds it to the activity,
	 * and DestroyBanner drops it only when it could be detached from a parent.
	 */
	private RelativeLayout layout = null;
	/**
	 * Last placement applied by SetupAdLocation; a value of -1 forces the next placement to be
	 * applied.
	 */
	private int currentLocation = 0;
	/**
	 * Requests by content name, so there is at most one request per name; it is read both on the
	 * UI thread and from direct Unity calls such as IsContentReady.
	 */
	private Map<String, ContentRequest> requestedContents = Collections.synchronizedMap(new HashMap<String, ContentRequest>());
    /**
     * State of the one shared interstitial load; it is kept apart from each request's own adState
     * and decides whether RequestContent starts a new load and whether ShowContent shows a dialog.
     */
    private int interstitialAdState = AdStateNone;
    /**
     * Request that the listeners of the currently shown interstitial dialog report to; ShowContent
     * sets it just before showing.
     */
    private ContentRequest visibleInterstitial = null;
    /**
     * Keeps UpdateInterstitialState and UpdateRequestState from running over the requests at the
     * same time.
     */
    private ReentrantLock lock = new ReentrantLock();

	static private void debugLog(String debugMsg){
		Log.i("AdShowAppLovin",debugMsg);
	}
	/**
	 * Delivers the message to the "Response" method of the Unity object named "AdShowAppLovin".
	 */
	static private void SendMessageToUnity(String msg) {
        UnityPlayer.UnitySendMessage("AdShowAppLovin", "Response", msg);
    }

	/**
	 * Taken once when the instance is built, so it is the activity that Unity had current at that
	 * moment.
	 */
	Activity activity = UnityPlayer.currentActivity;


	public AdShowAppLovin () {
	    debugLog("AdShowAppLovin()");
	}

	/**
	 * The SDK setup is posted to the UI thread, where RequestContent and the other posted calls
	 * also run.
	 */
	public void Initialize () {
        debugLog("Initialize");
        activity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        StartSession();
                    }
                });
    }

	public void EnableTestMode (int testMode) {
	}

	public void StartSession () {
		debugLog("StartSession");

        // This guard makes repeated StartSession calls do nothing while an SDK instance is held.
        if (appLovin == null) {
            AppLovinSdk.initializeSdk(activity);
            appLovin = AppLovinSdk.getInstance(activity);
        }
	}

    public void StopSession () {
        debugLog("StopSession");
    }

    public void DestroySession () {
        debugLog("DestroySession");
        // Only the SDK reference is cleared; requests and views stay in place.
        appLovin = null;
    }

    //----------------------------------------------------------------------
    // AppLovin Interstitial
    //----------------------------------------------------------------------

    private void CreateInterstitialAd (final String content) {
        // The request named by content must already be in requestedContents, since its adState is
        // set with no null check; RequestContent puts it there before calling. Both the shared
        // state and the request are marked as requested, and Unity is told, before the load
        // starts.
        AppLovinAdService service = appLovin.getAdService();
        interstitialAdState = AdStateRequested;
        ContentRequest request = FindRequestWithName(content);
        request.adState = AdStateRequested;
        SendJson(request.contentName,AdStateRequested, 0);

        // Both callbacks set the shared state first and then copy it to every interstitial
        // request; on success the loaded ad object is stored in each request that was waiting.
        service.loadNextAd(AppLovinAdSize.INTERSTITIAL,new AppLovinAdLoadListener(){
            public void adReceived(AppLovinAd ad) {
                debugLog("adReceived");
                interstitialAdState = AdStateReceived;
                UpdateInterstitialState(ad);
            }

            public void failedToReceiveAd(int errorCode) {
                debugLog("adFailed");
                interstitialAdState = AdStateFailed;
                UpdateInterstitialState(null);
            }
        });
    }

    /**
     * A new dialog is built for each show; its click and display events go to the interstitial
     * listeners, while video events use the same playback listener as any other ad.
     */
    private AppLovinInterstitialAdDialog CreateInterstitialDialog () {
        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(appLovin,activity);
        dialog.setAdClickListener(interstitialClickListener);
        dialog.setAdDisplayListener(interstitialDisplayListener);
        dialog.setAdVideoPlaybackListener(playbackListener);

        return dialog;
    }

    /**
     * Copies the shared interstitial state to every interstitial request. For example, with A
     * Requested and B Received: on Received only A changes, becoming Received and getting the ad;
     * on Failed both become Failed; on Closed or Clicked only requests still in Received are reset
     * to None and reported as AdUsed. A Presented state matches no case and changes nothing. The
     * shown request has already been set to the event state by its listener, so it is not among
     * those reset.
     */
    private void UpdateInterstitialState(final AppLovinAd ad) {
        lock.lock();
        try {
            for (ContentRequest request : requestedContents.values()) {
                if (request.adType == AdTypeInterstitial) {
                    switch (interstitialAdState) {
                        case AdStateReceived:
                            if (request.adState != AdStateReceived) {
                                if (request.adState == AdStateRequested) {
                                    request.adState = AdStateReceived;
                                    request.ad = ad;
                                    SendJson(request.contentName, AdStateReceived, 0);
                                }
                            }
                            break;
                        case AdStateFailed:
                            if ((request.adState == AdStateRequested) || (request.adState == AdStateReceived)) {
                                request.adState = AdStateFailed ;
                                SendJson(request.contentName, AdStateFailed, 0);
                            }
                            break;
                        case AdStateClosed:
                        case AdStateClicked:
                            if (request.adState == AdStateReceived) {
                                request.adState = AdStateNone;                          // no more ad - ad is used
                                SendJson(request.contentName,AdStateUsed,0);
                            }
                            break;
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Brings a request that Unity asks for again into line with the shared interstitial state. If
     * the shared state is Received and the request is None, Unity gets Requested and then
     * Received, the same order as for a fresh load. If the shared state is anything other than
     * Requested or Received, nothing changes here and RequestContent starts a new load.
     */
    private void UpdateRequestState(ContentRequest request) {
        lock.lock();
        try {
            if (request.adState != interstitialAdState) {
                switch (interstitialAdState) {
                    case AdStateRequested:
                        if (request.adState != AdStateRequested) {
                            request.adState = AdStateRequested;
                            SendJson(request.contentName, request.adState, 0);
                        }
                        break;
                    case AdStateReceived:
                        if ((request.adState != AdStateRequested) && (request.adState != AdStateReceived)) {
                            request.adState = AdStateRequested;
                            SendJson(request.contentName, request.adState, 0);
                        }
                        if (request.adState == AdStateRequested) {
                            request.adState = AdStateReceived;
                            SendJson(request.contentName, request.adState, 0);
                        }
                        break;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    //----------------------------------------------------------------------
    // Communication with Unity
    //----------------------------------------------------------------------

	public void RequestContent(final String contentName,
                               final String locationId,
		                       final int adType,
                               final int adSize,
                               final int adLocation)
	{
		debugLog("RequestContent");
        // All request handling runs on the UI thread, because banner views are created and
        // attached here.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                switch (adType) {
                    case AdTypeBanner: {
                        // Only one banner view is kept. The old one is removed when another name
                        // is asked for, or when the same name comes with a different size or place
                        // or has no view. For example, "top" shown at BANNER_TOP_CENTER and asked
                        // for again at BANNER_BOTTOM_CENTER fails BannerIsAcceptable, so its view
                        // is deleted and CreateBanner builds a new one at the bottom.
                        ContentRequest oldBanner = FindBanner();
                        ContentRequest request = requestedContents.get(contentName);

                        if ((request != oldBanner) || (!BannerIsAcceptable(request,contentName, adSize, adLocation))) {
                            DeleteBanner(oldBanner);
                        }

                        if (request == null) {
                            request = new ContentRequest(null, contentName, locationId, adType, adSize, adLocation);
                            requestedContents.put(contentName, request);
                        }
                        CreateBanner(request,locationId, adType, adSize, adLocation);
                        break;
                    }
                    case AdTypeInterstitial: {
                        // One load serves every interstitial name: a new load starts only when the
                        // shared state is neither Requested nor Received.
                        ContentRequest request = requestedContents.get(contentName);

                        if (request == null) {
                            request = new ContentRequest(null, contentName, locationId, adType, adSize, adLocation);
                            requestedContents.put(contentName, request);
                        }

                        UpdateRequestState(request);
                        if ((interstitialAdState != AdStateRequested) && (interstitialAdState != AdStateReceived)) {
                            CreateInterstitialAd(contentName);
                        }
                        break;
                    }
                }
            }
        });
	}

    //----------------------------------------------------------------------
    // Communication with Banner
    //----------------------------------------------------------------------

    private Runnable Timer_Tick = new Runnable() {
        // Runs on the UI thread. It reloads the current banner and then stops the retry timer;
        // when no banner with a view exists, the timer keeps firing every 30 seconds.
        public void run() {
            ContentRequest request = FindBanner();
            if ((request != null) && (request.ad != null)) {
                SendJson(request.contentName,AdStateRequested, 0);
                ((AppLovinAdView) request.ad).loadNextAd();
                debugLog("loadNextAd()");
                DeleteTimer();
            }
        }
    };

    /**
     * Null when no retry is pending.
     */
    Timer retryTimer;

    private void CreateTimer() {
        // The guard keeps a single timer. It first fires after 30 seconds and then every 30
        // seconds on the timer's own thread, and TimerMethod moves each tick onto the UI thread.
        if (retryTimer == null) {
            retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }
            }, 1000 * 30, 1000 * 30);
        }
    }

    private void DeleteTimer() {
        if (retryTimer != null) {
            // Cancelling stops all future ticks, and clearing the field lets CreateTimer start a
            // new timer later.
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    private void TimerMethod()
    {
        activity.runOnUiThread(Timer_Tick);
    }

    /**
     * Removes and destroys the view, then detaches the container from its parent. The container is
     * only cleared when it has a parent; otherwise it is kept and reused by CreateBannerAd.
     */
    private void DestroyBanner(final AppLovinAdView adView) {
        if (layout != null) {
            if (adView != null) {
                layout.removeView(adView);
                adView.destroy();
            }
            ViewGroup vg = (ViewGroup) layout.getParent();
            if (vg != null) {
                vg.removeView(layout);
                layout = null;
            }
        }
    }

    /**
     * The banner is found with FindBanner, not by the ad passed in. A successful load is reported
     * once per change and stops any retry. A failure is reported every time and starts the retry
     * timer.
     */
    AppLovinAdLoadListener  bannerLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            debugLog("adBannerReceived");
            ContentRequest request = FindBanner();
            if ((request != null) && (request.adState != AdStateReceived)) {
                request.adState = AdStateReceived;
                SendJson(request.contentName, request.adState, 0);
                DeleteTimer();
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            debugLog("adBannerFailed");
            ContentRequest request = FindBanner();
            if (request != null) {
                request.adState = AdStateFailed;
                SendJson(request.contentName, request.adState, 0);
                CreateTimer();
            }
        }
    };

    /**
     * Presented and Closed are each reported only when the state actually changes.
     */
    AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            debugLog("adPresented");
            ContentRequest request = FindBanner();
            if ((request != null) && (request.adState != AdStatePresented)) {
                request.adState = AdStatePresented;
                SendJson(request.contentName, request.adState, 0);
            }
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            debugLog("adClosed");
            ContentRequest request = FindBanner();
            if ((request != null) && (request.adState != AdStateClosed)) {
                request.adState = AdStateClosed;
                SendJson(request.contentName, request.adState, 0);
            }
        }
    };

    /**
     * Every click is reported, even when the state is already Clicked.
     */
    AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            debugLog("adClicked");
            ContentRequest request = FindBanner();
            if (request != null) {
                request.adState = AdStateClicked;
                SendJson(request.contentName, request.adState, 0);
            }
        }
    };

    /**
     * Finds the request whose stored ad is the same object as the one playing, which holds for
     * interstitial requests that got the ad in UpdateInterstitialState. It resends the request's
     * current state without changing it.
     */
    AppLovinAdVideoPlaybackListener playbackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            debugLog("adVideoBegan");
            ContentRequest request = FindRequest(ad);
            if (request != null) {
                SendJson(request.contentName, request.adState, 0);
            }
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            debugLog("adVideoEnded");
            ContentRequest request = FindRequest(ad);
            if (request != null) {
                SendJson(request.contentName, request.adState, 0);
            }
        }
    };

    /**
     * Marks both the shared state and the shown request as Clicked, resets the other received
     * requests through UpdateInterstitialState, then reports the click for the shown request.
     */
    AppLovinAdClickListener interstitialClickListener = new AppLovinAdClickListener(){
        @Override
        public void adClicked(AppLovinAd ad) {
            debugLog("adClicked");
            ContentRequest request = visibleInterstitial;
            if (request != null) {
                interstitialAdState = AdStateClicked;
                request.adState     = AdStateClicked;
                UpdateInterstitialState(null);
                SendJson(request.contentName,request.adState,0);
            }
        }
    };

    /**
     * UpdateInterstitialState has no Presented case, so only the shown request is reported here.
     */
    AppLovinAdDisplayListener interstitialDisplayListener = new AppLovinAdDisplayListener(){
        public void adDisplayed(AppLovinAd ad) {
            debugLog("adPresented");
            ContentRequest request = visibleInterstitial;
            if ((request != null) && (request.adState != AdStatePresented)) {
                interstitialAdState = AdStatePresented;
                request.adState     = AdStatePresented;
                UpdateInterstitialState(null);
                SendJson(request.contentName,request.adState, 0);
            }
        }

        // Setting the shared state to Closed means that the next RequestContent for any
        // interstitial starts a new load, and the other received requests are reported as AdUsed.
        public void adHidden(AppLovinAd ad) {
            debugLog("adClosed");
            ContentRequest request = visibleInterstitial;
            if ((request != null) && (request.adState != AdStateClosed)) {
                interstitialAdState = AdStateClosed;
                request.adState     = AdStateClosed;
                UpdateInterstitialState(null);
                SendJson(request.contentName,request.adState, 0);
            }
        }
    };

    private AppLovinAdView  CreateBannerAd(int bannerSize,int bannerLocation, boolean visible) {
        // The first banner creates the container over the activity content; later banners reuse it
        // and remove the previous view, found by its "AppLovinBanner" tag.
        if (layout == null) {
            layout = new RelativeLayout(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            activity.addContentView(layout, params);
        } else {
            AppLovinAdView oldAdView = (AppLovinAdView) layout.findViewWithTag("AppLovinBanner");
            if (oldAdView != null)   layout.removeView(oldAdView);
        }

        // Size codes not listed below also keep this default.
        AppLovinAdSize  appLovinSize = AppLovinAdSize.BANNER;   // ADSIZE_BANNER

        switch (bannerSize) {
            case ADSIZE_BANNER:
            case ADSIZE_SMARTBANNER:
                    appLovinSize = AppLovinAdSize.BANNER;
                break;
            case ADSIZE_IAB_BANNER:
                    // keeps the default banner size
                break;
            case ADSIZE_IAB_MRECT:
                    appLovinSize = AppLovinAdSize.MREC;
                break;
            case ADSIZE_IAB_LEADERBOARD:
                    appLovinSize = AppLovinAdSize.LEADER;
                break;
        }

        // Resetting the place makes SetupAdLocation add its rule to the new params. Without it, a
        // second banner at code 4 would skip ALIGN_PARENT_BOTTOM, because 4 equals the old place.
        currentLocation = -1;
        AppLovinAdView   adView   = new AppLovinAdView(appLovin, appLovinSize, activity);
        adView.setAdClickListener(clickListener);
        adView.setAdDisplayListener(displayListener);
        adView.setAdLoadListener(bannerLoadListener);
        adView.setTag("AppLovinBanner");
        // Alpha 128 gives a half-transparent black background behind the ad.
        adView.setBackgroundColor(Color.argb(128, 0, 0, 0));

        // The load starts before the view is attached, and its result arrives through
        // bannerLoadListener.
        adView.loadNextAd();

        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SetupAdLocation(adViewParams, bannerLocation);
        layout.addView(adView.getRootView(), adViewParams);

        return adView;
    }

    /**
     * Vertical placement is a rule on the view's params and horizontal placement is the gravity of
     * the whole container. An unknown code is still stored as the current place but adds no rule.
     */
    private void SetupAdLocation(RelativeLayout.LayoutParams adViewParams,int bannerLocation){
        if (bannerLocation != currentLocation) {
            currentLocation = bannerLocation;
            switch (bannerLocation) {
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
        }
    }

    public void  AddTestDevice(final String deviceId) {
        debugLog("AddTestDevice");
    }

    /**
     * Destroys the view, stops any retry and resets the state; the request itself stays in
     * requestedContents.
     */
    private void DeleteBanner(ContentRequest content) {
        if (content != null) {
            if (content.ad != null) {
                DestroyBanner((AppLovinAdView) content.ad);
                DeleteTimer();
                content.ad = null;
            }
            content.adState = AdStateNone;
        }
    }

    private int VisibleFlag(boolean visible) {
        // INVISIBLE hides the banner but keeps its layout space.
        return (visible) ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * A view is built only when the request has none, and Unity is told Requested first. The
     * request's own visible flag is then applied, so a banner hidden by HideContent stays hidden
     * after a rebuild. The stored size and place are what BannerIsAcceptable compares against next
     * time.
     */
    private void CreateBanner(ContentRequest content, String id, int adType, int adSize, int adLocation) {
        if (content!=null) {
            if (content.ad == null) {
                SendJson(content.contentName,AdStateRequested, 0);
                content.ad    = CreateBannerAd(adSize,adLocation, content.visible);
                content.adState = AdStateRequested;
            }
            ((AppLovinAdView) content.ad).setVisibility(VisibleFlag(content.visible));

            content.locationId = id;
            content.adType     = adType;
            content.adSize     = adSize;
            content.adLocation = adLocation;
        }
    }

    /**
     * The current banner can be kept only when it has the same name, still has a view, and has the
     * same size and place.
     */
    private boolean BannerIsAcceptable(ContentRequest request, String id, int bannerSize,int bannerLocation) {
        return (request != null) && (request.contentName.equals(id)) && (request.ad != null) && (request.adSize == bannerSize) && (request.adLocation == bannerLocation);
    }

    /**
     * Called directly rather than through the UI thread, so the lookup holds the map's own lock. A
     * banner is ready when it is Received or Presented. An interstitial name is ready whenever the
     * shared load is Received, whatever its own state.
     */
    public boolean IsContentReady (String contentName) {
        debugLog("IsContentReady");

        boolean isReady = false;
        ContentRequest request;

        synchronized (requestedContents) {
            if (requestedContents.containsKey(contentName))
            {
                request  = requestedContents.get(contentName);

                switch (request.adType) {
                    case AdTypeBanner:
                        isReady = (request != null) && ((request.adState == AdStateReceived) || (request.adState == AdStatePresented));
                        break;
                    case AdTypeInterstitial:
                        isReady = (interstitialAdState == AdStateReceived);
                        break;
                }
            }
        }

        return isReady;
    }

    public void ShowContent (final String contentName, final boolean forced) {
        debugLog("ShowContent");

        // A banner is shown by setting its flag and view visibility. An interstitial is shown in a
        // new dialog only when the shared load is Received, and the named request becomes the one
        // its listeners report to. The forced flag is stored only for interstitials.
        activity.runOnUiThread(new Runnable() {
        public void run() {
            ContentRequest request;

            if (requestedContents.containsKey(contentName)) {
                 request = requestedContents.get(contentName);

                 switch (request.adType) {
                    case AdTypeBanner:
                        request.visible = true;
                        if (request.ad!=null){
                            ((AppLovinAdView) request.ad).setVisibility(VisibleFlag(true));
                        }
                        break;
                    case AdTypeInterstitial:
                            debugLog("AdTypeInterstitial: "+request.adState);
                            if ((interstitialAdState == AdStateReceived))
                            {
                                    debugLog("Show Interstitial");
                                    visibleInterstitial = FindRequestWithName(contentName);
                                    CreateInterstitialDialog().show();
                            }else{
                                    debugLog("Show Interstitial Fail!");
                            }

                        request.forced = forced;
                        break;
                 }
            }
        }});
    }

    public void HideContent (final String contentName) {
        debugLog("HideContent");

        // Only banners can be hidden; an interstitial request is left unchanged.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ContentRequest request;

                if (requestedContents.containsKey(contentName)) {
                    request = requestedContents.get(contentName);

                    switch (request.adType) {
                            case AdTypeBanner:
                                request.visible = false;
                                if (request.ad!=null){
                                    ((AppLovinAdView) request.ad).setVisibility(VisibleFlag(false));
                                }
                                break;
                            case AdTypeInterstitial:
                                break;

                    }
                }
            }});
    }

    public void DestroyContent (final String contentName) {
        debugLog("DestroyContent");

        // Removing through values() drops the map entry that holds this request. A banner also has
        // its view destroyed first.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ContentRequest request;

                if (requestedContents.containsKey(contentName)) {
                    request = requestedContents.get(contentName);

                    switch (request.adType) {
                        case AdTypeBanner:
                            if (request != null) {
                                DeleteBanner(request);
                                requestedContents.values().remove(request);
                            }
                            break;
                        case AdTypeInterstitial:
                            requestedContents.values().remove(request);
                            break;
                    }
                }
            }});
    }


    /**
     * Matches by object identity, not equality.
     */
    private ContentRequest FindRequest(Object adObj) {
        for (ContentRequest request : requestedContents.values()) {
            if (request.ad == adObj) return request;
        }
        return null;
    }

    /**
     * Returns the first banner request holding a view, in the map's iteration order.
     */
    private ContentRequest FindBanner() {
        for (ContentRequest request : requestedContents.values()) {
            if ((request.adType == AdTypeBanner) && (request.ad != null)) return request;
        }
        return null;
    }

    /**
     * Returns null for an unknown name.
     */
    private ContentRequest FindRequestWithName(String contentName) {
        if (requestedContents.containsKey(contentName))     { return requestedContents.get(contentName); }
        else                                                { return null; }
    }

    /**
     * Builds the JSON by string joining. For example, "menu" with AdStateFailed gives
     * {"provider":"AppLovin","content":"menu","state":"AdFailed","error":"Request did fail!"}, and
     * a state with no case, such as AdStateNone, is sent as "AdUnknown".
     */
    private void SendJson(String sContentName, int adState, int errorCode){
        String strAck = "{";
        strAck += "\"provider\":" + "\"AppLovin\",";
        strAck += "\"content\":"  + "\"" + sContentName + "\",";
        strAck += "\"state\":";

        switch (adState) {
            default:                strAck += "\"AdUnknown\""; break;
            case AdStateRequested:  strAck += "\"AdRequested\""; break;
            case AdStateReceived:   strAck += "\"AdReceived\""; break;
            case AdStatePresented:  strAck += "\"AdPresented\""; break;
            case AdStateClosed:     strAck += "\"AdClosed\""; break;
            case AdStateClicked:    strAck += "\"AdClicked\""; break;
            case AdStateUsed:       strAck += "\"AdUsed\""; break;
            case AdStateFailed: {
                strAck += "\"AdFailed\",";
                strAck += "\"error\":\"Request did fail!\"";
                break;
            }
        }
        strAck += "}";
        Log.i("AdShowAppLovin", strAck);
        SendMessageToUnity(strAck);
    }
}
