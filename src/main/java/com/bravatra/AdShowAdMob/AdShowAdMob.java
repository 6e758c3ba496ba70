/*
 * Drives Google Mobile Ads banners and interstitials for Unity and reports each state change back
 * as JSON. Every ad is tracked by a ContentRequest kept in a map keyed by content name. Public
 * methods post their work to the UI thread, where a request either creates or reuses the ad for
 * that name. One shared listener per ad kind locates its entry by scanning the map for the first
 * live ad of that kind, updates adState and sends the result. Banners live in a single
 * RelativeLayout overlay added over the activity content, and creating a banner replaces any
 * earlier banner view. Test device ids affect only requests built after AddTestDevice is called.
 */
package com.bravatra.AdShowAdMob;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdShowAdMob {
    /**
     * Codes received by onAdFailedToLoad; SendJson maps each to an error text, and any other value
     * becomes "Unknown error!".
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Banner positions read by SetupAdLocation: the top or bottom choice sets a rule on the view,
     * and left, center or right sets the overlay's gravity. Any other value adds no rule.
     */
    public static final int BANNER_TOP_LEFT = 0;
    public static final int BANNER_TOP_CENTER = 1;
    public static final int BANNER_TOP_RIGHT = 2;
    public static final int BANNER_BOTTOM_LEFT = 3;
    public static final int BANNER_BOTTOM_CENTER = 4;
    public static final int BANNER_BOTTOM_RIGHT = 5;
    // Ad size constants
    public static final int ADSIZE_BANNER = 0;
    /**
     * Size codes translated in SetupAdView; a value outside 0 to 4 keeps the default
     * AdSize.BANNER.
     */
    public static final int ADSIZE_SMARTBANNER = 1;
    public static final int ADSIZE_IAB_MRECT = 2;
    public static final int ADSIZE_IAB_BANNER = 3;
    public static final int ADSIZE_IAB_LEADERBOARD = 4;

    // Content type constants
    static final int AdTypeNone = 0;
    /**
     * Only AdTypeBanner and AdTypeInterstitial have cases in RequestContent, ShowContent,
     * HideContent, DestroyContent and IsContentReady; requests of any other type are ignored.
     */
    static final int AdTypeBanner = 1;
    static final int AdTypeInterstitial = 2;
    static final int AdTypeVideo = 3;
    static final int AdTypePopup = 4;
    static final int AdTypeWall = 5;
    static final int AdTypeLink = 6;

    // Ad fulfillment state constants
    static final int AdStateNone = 0;
    /**
     * Stored in ContentRequest.adState and turned into state names by SendJson, where AdStateNone
     * falls to the default and is reported as "AdUnknown".
     */
    static final int AdStateRequested = 1;
    static final int AdStateReceived = 2;
    static final int AdStatePresented = 3;
    static final int AdStateClosed = 4;
    static final int AdStateClicked = 5;
    static final int AdStateFailed = 6;

    static private void SendMessageToUnity(String json)
    {
        // Delivered to the GameObject "AdShowAdMob", method Response; it carries both JSON state
        // reports and plain strings such as "AdMob-<name>-AdRequested".
        UnityPlayer.UnitySendMessage("AdShowAdMob", "Response", json);
    }

    /**
     * Created on the first banner request and set back to null when Destroy detaches it, so the
     * next banner builds a fresh overlay.
     */
    private RelativeLayout layout = null;
    private Activity activity;
    /**
     * One entry per content name. IsContentReady locks this map explicitly because it runs on the
     * caller's thread rather than the UI thread.
     */
    private Map<String,ContentRequest> requestedContents = Collections.synchronizedMap(new HashMap<String, ContentRequest>());
    /**
     * Written by SetupAdLocation with the position of the most recently placed banner.
     */
    public int currentLocation;
    public int currentSize;
    /**
     * Read each time an ad request is built; ads already loading keep the list as it was when
     * their request was built.
     */
    private List<String> testDevices=new ArrayList<String>();

    public AdShowAdMob(){
        // Captured once from Unity; it is the context for ad views and the thread target for every
        // posted task.
        activity = UnityPlayer.currentActivity;
        debugLog("AdShowAdMob()");
    }
    private void debugLog(String msg){
        Log.i("AdShowAdMob",msg);
    }
    public void Initialize(){
        debugLog("Initialize");
    }
    public void EnableTestMode(int testMode)
    {
    }
    public void StartSession()
    {
        debugLog("StartSession");
        // Resumes the banner found by FindBanner, if there is one; with no live banner nothing
        // happens.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContentRequest adBanner=FindBanner();
                if(adBanner!=null)
                    ((AdView)adBanner.ad).resume();
            }
        });

    }
    public void StopSession()
    {
        debugLog("StopSession");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContentRequest adBanner=FindBanner();
                // Counterpart of StartSession: pauses the live banner view if one exists.
                if(adBanner!=null)
                    ((AdView)adBanner.ad).pause();
            }
        });
    }
    public void DestroySession()
    {
        debugLog("DestroySession");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes and destroys the banner view and resets its entry to AdStateNone, but
                // the entry stays in the map.
                ContentRequest adBanner=FindBanner();
                if(adBanner!=null)
                    DeleteBanner(adBanner);
            }
        });
    }
    /**
     * Builds an interstitial and starts loading it at once. Its listener is the shared
     * adInterstitialListener, which finds the entry through FindInterstitial rather than through
     * the ad object.
     */
    public InterstitialAd CreateFullscreenAd(String publisherId) {
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(publisherId);
        ad.setAdListener(adInterstitialListener);
        AdRequest.Builder adBuilder=new AdRequest.Builder();
        // The emulator id is added only when at least one test device is registered, so an empty
        // list gives a normal request.
        if(!testDevices.isEmpty())
        	adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        
        for(String device: testDevices){
        	adBuilder.addTestDevice(device);
        }
    	ad.loadAd(adBuilder.build());

    	return ad;
    }

    private void CreateFullscreen(ContentRequest contentRequest,String publisherId){
        if(contentRequest!=null){
            // Only fills an empty slot; an entry that already holds an ad keeps it.
            if(contentRequest.ad==null){
                contentRequest.ad=CreateFullscreenAd(publisherId);
            }
        }
    }
    private void DeleteFullscreen(ContentRequest contentRequest){
        if(contentRequest!=null){
            // Dropping the reference makes the next CreateFullscreen build a new ad; resetting the
            // state also lets RequestContent treat the entry as idle.
            if(contentRequest.ad!=null){
                contentRequest.ad=null;
            }
            contentRequest.adState=AdStateNone;
        }
    }
    private AdView CreateBannerAd(String publisherId,int adSize,int adLocation,boolean visible){
        // The first banner adds a full-width, wrap-height overlay to the activity's content. Later
        // calls remove and destroy the view tagged "AdMobView", so the layout holds at most one
        // banner view.
        if(layout==null){
            layout=new RelativeLayout(activity);
            ViewGroup.LayoutParams layoutPr=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            activity.addContentView(layout,layoutPr);
        }else{
            AdView oldAdView=(AdView)layout.findViewWithTag("AdMobView");
			if(oldAdView!=null){
				layout.removeView(oldAdView);
				oldAdView.destroy();
			}
        }
        AdView result = SetupAdView(publisherId, adSize);
        result.setBackgroundColor(Color.TRANSPARENT);
        result.setVisibility(VisibleFlag(visible));
		// Attaches the new view to the overlay, so the returned view is already placed.
		SetupAdLocation(result, adLocation);

        return result;
    }
    private void Destroy(AdView ad){
        // Beyond destroying the view, this detaches the overlay from its parent and nulls the
        // field, so the next CreateBannerAd starts by building a new overlay.
        if(ad!=null && layout!=null){
            layout.removeView(ad);
            ad.destroy();

            // If layout is child view then remove too
            ViewGroup parent = (ViewGroup) layout.getParent();
            if(parent!=null)
            {
                parent.removeView(layout);
                layout = null;
            }
        }
    }
    private int VisibleFlag(boolean visible){
        // INVISIBLE hides the banner but keeps its space and its loaded ad, so showing it again
        // needs no reload.
        return visible ? View.VISIBLE : View.INVISIBLE;
    }
    private void DeleteBanner(ContentRequest contentRequest){
        if(contentRequest!=null){
            debugLog("DeleteBanner");
            if(contentRequest.ad!=null){
                Destroy((AdView)(contentRequest.ad));
                contentRequest.ad=null;
            }
            contentRequest.adState=AdStateNone;
        }
    }
    private void CreateBanner(ContentRequest contentRequest,String publisherId,int adType,int adSize,int adLocation){
        if(contentRequest!=null){
            // A new view is requested only when the entry has none and sends "AdRequested" first.
            // The stored fields below are updated even when the view is reused, so
            // BannerIsAcceptable later compares against the latest request.
            if(contentRequest.ad==null){
                SendMessageToUnity("AdMob-" + contentRequest.contentName + "-AdRequested");
                contentRequest.ad=CreateBannerAd(publisherId,adSize,adLocation,contentRequest.visible);
                contentRequest.adState=AdStateRequested;
            }
            ((AdView)contentRequest.ad).setVisibility(VisibleFlag(contentRequest.visible));
            contentRequest.locationId=publisherId;
            contentRequest.adType=adType;
            contentRequest.adSize=adSize;
            contentRequest.adLocation=adLocation;
        }
    }
    private void SetupAdLocation(AdView adMob,int adLocation)
    {
        // Is already attached?
        if(layout.findViewWithTag(adMob.getTag())!=null)
            layout.removeView(adMob);

        // Vertical placement is a rule on the view's params; horizontal placement is the overlay's
        // gravity, which fits because the overlay holds one banner. Example: BANNER_TOP_RIGHT (2)
        // gives gravity RIGHT with ALIGN_PARENT_TOP.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        switch(adLocation)
        {
            case BANNER_TOP_LEFT:
                debugLog("BannerTopLeft");
                layout.setGravity(Gravity.LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case BANNER_TOP_CENTER:
                debugLog("BannerTopCenter");
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case BANNER_TOP_RIGHT:
                debugLog("BannerTopRight");
                layout.setGravity(Gravity.RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case BANNER_BOTTOM_LEFT:
                debugLog("BannerBottomLeft");
                layout.setGravity(Gravity.LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case BANNER_BOTTOM_CENTER:
                debugLog("BannerBottomCenter");
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case BANNER_BOTTOM_RIGHT:
                debugLog("BannerBottomRight");
                layout.setGravity(Gravity.RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
        currentLocation = adLocation;

    	// For a view with no parent, getRootView returns the view itself, so this adds the AdView.
    	layout.addView(adMob.getRootView(),lp);
    }

	private AdView SetupAdView(String publisherId, int adSize)
    {
        // Fallback size kept when adSize matches none of the cases.
        AdSize size= AdSize.BANNER;
        switch(adSize)
        {
            case AdShowAdMob.ADSIZE_BANNER:
                debugLog("AdSizeBanner");
                size = AdSize.BANNER;
                break;
            case AdShowAdMob.ADSIZE_SMARTBANNER:
                debugLog("AdSizeSmartBanner");
                size = AdSize.SMART_BANNER;
                break;
            case AdShowAdMob.ADSIZE_IAB_MRECT:
                debugLog("AdSizeIABMRect");
                size = AdSize.MEDIUM_RECTANGLE;
                break;
            case AdShowAdMob.ADSIZE_IAB_BANNER:
                debugLog("AdSizeIABBanner");
                size = AdSize.FULL_BANNER;
                break;
            case AdShowAdMob.ADSIZE_IAB_LEADERBOARD:
                debugLog("AdSizeIABLeaderboard");
                size = AdSize.LEADERBOARD;
                break;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(size);
        adView.setAdUnitId(publisherId);

        AdRequest.Builder adBuilder=new AdRequest.Builder();
        if(!testDevices.isEmpty())
        	adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        for(String device: testDevices){
        	adBuilder.addTestDevice(device);
        }
        adView.loadAd(adBuilder.build());
        // The tag is how CreateBannerAd finds this view and replaces it on the next banner
        // creation.
        adView.setTag("AdMobView");
        adView.setAdListener(adBannerListener);

        return adView;
    }
    public void AddTestDevice(String deviceId)
    {
        debugLog("AddTestDevice :"+deviceId);
        testDevices.add(deviceId);
    }

    private boolean BannerIsAcceptable(ContentRequest ad,String contentName,String locationId,int adSize,int adLocation){
        // A live banner is kept only when its name, ad unit, size and location all match the new
        // request; any difference forces a rebuild.
        return ad!=null && ad.ad!=null &&
                ad.contentName.equals(contentName) &&
                ad.locationId.equals(locationId) &&
                ad.adSize==adSize &&
                ad.adLocation==adLocation;
    }

    public void RequestContent(final String contentName, final String locationId, final int adType, final int adSize, final int adLocation)
    {
        debugLog("RequestContent");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch(adType){
                    case AdShowAdMob.AdTypeBanner:
                        ContentRequest oldBanner=FindBanner();
                        ContentRequest request=requestedContents.get(contentName);
                        // The live banner is deleted when it belongs to another name or its
                        // parameters differ. Example: "top" is live at BANNER_TOP_LEFT and "top"
                        // is requested at BANNER_BOTTOM_CENTER, so it is deleted and CreateBanner
                        // builds a new view because ad is now null. A request for "bottom" deletes
                        // "top" but leaves its entry in the map.
                        if(request!=oldBanner || !BannerIsAcceptable(request,contentName,locationId,adSize,adLocation))
                            DeleteBanner(oldBanner);
                        // Content not in dictionary
                        if(request==null){
                            request=new ContentRequest(null,contentName,locationId,adType,adSize,adLocation);
                            requestedContents.put(contentName,request);
                        }
                        CreateBanner(request,locationId,adType,adSize,adLocation);
                        break;
                    case AdShowAdMob.AdTypeInterstitial:
                        // The AdRequested JSON is sent before any check, so it is sent even when
                        // an existing load is kept.
                        SendJson(contentName,AdStateRequested,0);
                        ContentRequest contentRequest=requestedContents.get(contentName);
                        if(contentRequest==null){
                            contentRequest=new ContentRequest(null,contentName,locationId,adType,adSize,adLocation);
                            requestedContents.put(contentName,contentRequest);
                        }
                        // A pending or loaded interstitial is left alone, so repeated requests
                        // don't restart loading. Closed, failed or clicked entries are removed by
                        // the listener, so the next request starts from a new entry.
                        if(contentRequest.adState!=AdStateRequested &&
                                contentRequest.adState!=AdStateReceived){
                            DeleteFullscreen(contentRequest);
                            CreateFullscreen(contentRequest,locationId);
                        }
                        break;
                }
            }
        });
    }

    public boolean IsContentReady(String contentName)
    {
        boolean result=false;
        debugLog("IsContentReady");
        // Runs on the caller's thread, so the map is locked for the whole lookup. A banner counts
        // as ready when received or presented, an interstitial only when received, and an unknown
        // name gives false.
        synchronized(requestedContents){
            if(requestedContents.containsKey(contentName)){
                ContentRequest cr=requestedContents.get(contentName);
                switch(cr.adType)
                {
                    case AdTypeBanner:
                        if(cr!=null && (cr.adState==AdStateReceived || cr.adState==AdStatePresented))
                            result=true;
                        break;
                    case AdTypeInterstitial:
                        if(cr!=null && cr.adState==AdStateReceived)
                            result=true;
                        break;
                }
            }
        }
        return result;
    }
    public void ShowContent(final String contentName,final boolean forced)
    {
        debugLog("ShowContent");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(requestedContents.containsKey(contentName)){
                    ContentRequest cr=requestedContents.get(contentName);
                    switch(cr.adType)
                    {
                        case AdTypeBanner:
                            // The flag is stored even before the ad exists, so CreateBanner and
                            // onAdLoaded later honour it.
                            cr.visible=true;
                            if(cr.ad!=null){
                                ((AdView)cr.ad).setVisibility(View.VISIBLE);
                            }
                            break;
                        case AdTypeInterstitial:
                            // If the ad isn't loaded yet, forced=true makes onAdLoaded show it as
                            // soon as loading finishes.
                            cr.forced=forced;
                            if(((InterstitialAd)cr.ad).isLoaded()){
                                ((InterstitialAd)cr.ad).show();
                            }
                            break;
                    }
                }
            }
        });
    }
    public void HideContent(final String contentName)
    {
        debugLog("HideContent");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(requestedContents.containsKey(contentName)){
                    ContentRequest cr=requestedContents.get(contentName);
                    switch(cr.adType)
                    {
                        case AdTypeBanner:
                            // Keeping the flag false makes a banner created or loaded later start
                            // hidden.
                            cr.visible=false;
                            if(cr.ad!=null){
                                ((AdView)cr.ad).setVisibility(View.INVISIBLE);
                            }
                            break;
                        case AdTypeInterstitial:
                            if(((InterstitialAd)cr.ad).isLoaded()){
                            }
                            break;
                    }
                }
            }
        });
    }
    public void DestroyContent(final String contentName)
    {
        debugLog("DestroyContent");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sent before the lookup, so Unity receives AdDestroyed even for a name with no
                // entry.
                SendMessageToUnity("AdMob-" + contentName + "-AdDestroyed");
                if(requestedContents.containsKey(contentName)){
                    ContentRequest cr=requestedContents.get(contentName);
                    switch(cr.adType)
                    {
                        case AdTypeBanner:
                            if(cr!=null){
                                DeleteBanner(cr);
                                // Removes the single entry for this name by value; the
                                // interstitial branch removes it by key to the same effect.
                                requestedContents.values().remove(cr);
                            }
                            break;
                        case AdTypeInterstitial:
                            requestedContents.remove(contentName);
                            break;
                    }
                }
             }
        });
    }
    public boolean IsTablet(){
        // Same size-class test as AdShow.IsTablet: large and xlarge screens return true.
        Context context = activity.getBaseContext();
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    public boolean IsPhone(){
        return !IsTablet();
    }
    private ContentRequest FindBanner(){
        ContentRequest banner=null;
        // RequestContent deletes any other live banner before creating one, so at most one entry
        // holds a banner ad and the first match is the current banner.
        for (ContentRequest contentRequest : requestedContents.values()) {
            if (contentRequest.adType==AdShowAdMob.AdTypeBanner && contentRequest.ad!=null) {
                banner = contentRequest;
                break;
            }
        }
        return banner;
    }
    private ContentRequest FindInterstitial(){
        ContentRequest interstitial=null;
        // Returns the first interstitial entry holding an ad, in the map's iteration order.
        for (ContentRequest contentRequest : requestedContents.values()) {
            if (contentRequest.adType==AdShowAdMob.AdTypeInterstitial && contentRequest.ad!=null) {
                interstitial = contentRequest;
                break;
            }
        }
        return interstitial;
    }
    /**
     * Shared by every banner view; each callback acts on whichever entry FindBanner returns and
     * does nothing if none has a live ad.
     */
    private AdListener adBannerListener = new AdListener() {
        @Override
        public void onAdClosed() {
        	debugLog("adClosed");
            ContentRequest cr=FindBanner();
            if(cr!=null){
                cr.adState=AdStateClosed;
                SendJson(cr.contentName,cr.adState,0);
            }
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            ContentRequest cr=FindBanner();
            if(cr!=null){
                cr.adState=AdStateFailed;
                SendJson(cr.contentName,cr.adState,errorCode);
            }
        }
        @Override
        public void onAdLeftApplication() {
        	// Leaving the app after a tap is reported to Unity as AdClicked.
        	debugLog("adClicked");
            ContentRequest cr=FindBanner();
            if(cr!=null){
                cr.adState=AdStateClicked;
                SendJson(cr.contentName,cr.adState,0);
            }
        }

        @Override
        public void onAdOpened() {
            debugLog("adPresented");
            ContentRequest cr=FindBanner();
            if(cr!=null){
                cr.adState=AdStatePresented;
                SendJson(cr.contentName,cr.adState,0);
            }
        }
        @Override
        public void onAdLoaded() {
        	debugLog("adReceived");
            ContentRequest banner=FindBanner();
            if(banner!=null){
                banner.adState=AdStateReceived;
                SendJson(banner.contentName,banner.adState,0);
                // The state becomes Presented only for a visible banner. The second SendJson runs
                // either way, so a visible banner reports AdReceived then AdPresented and a hidden
                // one repeats AdReceived.
                if(banner.visible)
                    banner.adState=AdStatePresented;
                SendJson(banner.contentName, banner.adState, 0);
            }
        }
    };
    /**
     * Removes the entry after close, failure or click, so a later request for the same name starts
     * again from a new ContentRequest.
     */
    private AdListener adInterstitialListener = new AdListener() {
        @Override
        public void onAdClosed() {
            ContentRequest cr=FindInterstitial();
            if(cr!=null){
                cr.adState=AdStateClosed;
                SendJson(cr.contentName,cr.adState,0);
                requestedContents.values().remove(cr);
            }
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            ContentRequest cr=FindInterstitial();
            if(cr!=null){
                cr.adState=AdStateFailed;
                SendJson(cr.contentName,cr.adState,errorCode);
                requestedContents.values().remove(cr);
            }
        }
        @Override
        public void onAdLeftApplication() {
            ContentRequest cr=FindInterstitial();
            if(cr!=null){
                cr.adState=AdStateClicked;
                SendJson(cr.contentName,cr.adState,0);
            	requestedContents.values().remove(cr);
            }
        }

        @Override
        public void onAdOpened() {
            ContentRequest cr=FindInterstitial();
            if(cr!=null){
                cr.adState=AdStatePresented;
                SendJson(cr.contentName,cr.adState,0);
            }
        }
        @Override
        public void onAdLoaded() {
        	ContentRequest fullscreen=FindInterstitial();
            if(fullscreen!=null){
                fullscreen.adState=AdStateReceived;
                SendJson(fullscreen.contentName,fullscreen.adState,0);
                // Set by ShowContent when the show was asked for before loading finished; the ad
                // is shown right after it loads.
                if(fullscreen.forced){
                    if(((InterstitialAd)fullscreen.ad).isLoaded()){
                        ((InterstitialAd)fullscreen.ad).show();
                    }
                }
            }
        }
    };
    private void SendJson(String contentName,int adState,int errorCode)
    {
        // Builds the JSON by string concatenation. Example: ("menu", AdStateFailed, 2) yields
        // {"provider":"AdMob","content":"menu","state":"AdFailed","error":"Network error!"}.
        String json="{";
        json=json+"\"provider\":\"AdMob\",";
        json=json+"\"content\":\""+contentName+"\",";
        json=json+"\"state\":";
        switch(adState)
        {
            case AdStateRequested:
                json=json+"\"AdRequested\"";
                break;
            case AdStateReceived:
                json=json+"\"AdReceived\"";
                break;
            case AdStatePresented:
                json=json+"\"AdPresented\"";
                break;
            case AdStateClosed:
                json=json+"\"AdClosed\"";
                break;
            case AdStateClicked:
                json=json+"\"AdClicked\"";
                break;
            case AdStateFailed:
                // Only a failure adds a second field, hence the trailing comma before the error
                // text.
                json=json+"\"AdFailed\",";
                switch(errorCode)
                {
                    case ERROR_CODE_INTERNAL_ERROR:
                        json=json+"\"error\":\"Internal error!\"";
                        break;
                    case ERROR_CODE_INVALID_REQUEST:
                        json=json+"\"error\":\"Invalid request!\"";
                        break;
                    case ERROR_CODE_NETWORK_ERROR:
                        json=json+"\"error\":\"Network error!\"";
                        break;
                    case ERROR_CODE_NO_FILL:
                        json=json+"\"error\":\"No fill!\"";
                        break;
                    default:
                        json=json+"\"error\":\"Unknown error!\"";
                        break;
                }
                break;
            default:
                json=json+"\"AdUnknown\"";
                break;
        }
        json=json+"}";
        // Logged unconditionally, unlike AdShow's debugLog, then passed to Unity.
        Log.i("AdShowAdMob",json);
        SendMessageToUnity(json);
    }
}
