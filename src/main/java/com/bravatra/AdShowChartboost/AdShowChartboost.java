/*
 * Connects a Unity game to the Chartboost SDK on Android. Unity calls the public methods, most of
 * which post their work to the activity's UI thread, and ad state changes go back to Unity as JSON
 * strings through UnitySendMessage. Requests live in requestedContents, keyed by the caller's
 * content name; each holds a converted location, an ad type and an AdState code. RequestContent
 * creates or reuses an entry and asks the SDK to cache it, then the ChartboostDelegate callbacks
 * find the entry by location and type, update its state and report it. Initialize must run first,
 * because only it starts the SDK and registers the delegate.
 */
package com.bravatra.AdShowChartboost;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdShowChartboost {

	private static void debugLog(String msg) {
		Log.i("AdShowChartboost", msg);
	}
	/**
	 * Calls the method named Response on the Unity GameObject named AdShowChartboost, so the scene
	 * needs an object with that name to receive any report.
	 */
	private static void SendMessageToUnity(String message)
	{
		UnityPlayer.UnitySendMessage("AdShowChartboost", "Response", message);
	}
	/**
	 * Builds a flat JSON object by string concatenation; values are inserted as they are. Example:
	 * SendJson("coins", AdStateRewarded, null, 25) yields
	 * {"provider":"Chartboost","content":"coins","state":"AdRewarded","reward":"25"}, with the
	 * reward quoted as a string. Only the failed and rewarded states add a second field, which is
	 * why those two cases end the state value with a comma.
	 */
	private void SendJson(String contentName, int adState, String error, int reward)
	{
		String json = "{";
		json += "\"provider\":\"Chartboost\",";
		json += "\"content\":\""+contentName+"\",";
		
		json += "\"state\":";
		
		switch(adState)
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
		case AdStateFailed:
			json += "\"AdFailed\",";
			// A null error still produces an error field, so every AdFailed message carries one.
			if(error!=null)
				json += "\"error\":\""+error+"\"";
			else
				json += "\"error\":\"Unknown error!\"";
			break;
		case AdStateUsed:
			json += "\"AdUsed\"";
			break;
		case AdStateRewarded:
			json += "\"AdRewarded\",";
			json += "\"reward\":\""+reward+"\"";
			break;
		// AdStateNone and any code not listed here are both reported as AdUnknown.
		case AdStateNone:
		default:
			json += "\"AdUnknown\"";
			break;
		}
		json += "}";
		Log.i("AdShowChartboost", json);
		SendMessageToUnity(json);
	}
	
	/**
	 * Codes for RequestContent's adType argument. Only Interstitial, Video and Wall have branches
	 * anywhere in this class; entries created with the other codes are stored, but no switch acts
	 * on them.
	 */
	static final int AdTypeNone = 0;
	static final int AdTypeBanner = 1;
	static final int AdTypeInterstitial = 2;
	static final int AdTypeVideo = 3;
	static final int AdTypePopup = 4;
	static final int AdTypeWall = 5;
	static final int AdTypeLink = 6;

	/**
	 * Lifecycle codes kept in each request's adState and turned into strings by SendJson.
	 * Requested and Received decide RequestContent's branch and the cache callbacks' updates, and
	 * Presented is what ContentPresented looks for.
	 */
	static final int AdStateNone = 0;
	static final int AdStateRequested = 1;
	static final int AdStateReceived = 2;
	static final int AdStatePresented = 3;
	static final int AdStateClosed = 4;
	static final int AdStateClicked = 5;
	static final int AdStateFailed = 6;
	static final int AdStateUsed = 7;
	static final int AdStateRewarded = 8;
	
	/**
	 * Mutated inside runOnUiThread runnables. IsContentReady and BackButtonDown read it on the
	 * caller's thread instead, holding the map's lock.
	 */
	private Map<String, ContentRequest> requestedContents = Collections.synchronizedMap(new HashMap<String, ContentRequest>());
	
	/**
	 * Read once, when the object is built, so UnityPlayer.currentActivity must already be set by
	 * then; every UI-thread post and SDK lifecycle call uses this instance.
	 */
	Activity activity = UnityPlayer.currentActivity;
	
	public AdShowChartboost() {
		
		debugLog("AdShowChartboost()");
	}
	
	
	/**
	 * Posts the SDK start to the UI thread and returns at once, so the session is not running yet
	 * when this call returns.
	 */
	public void Initialize(final String appId, final String appSignature)
	{
		debugLog("Initialize");
		activity.runOnUiThread(new Runnable() {
			public void run() {
			   StartSession(appId, appSignature);
			}
		});
	}
	
	/**
	 * Accepts the value and does nothing with it.
	 */
	public void EnableTestMode(int value)
	{
	}
	
	/**
	 * Accepts the value and does nothing with it.
	 */
	public void AddTestDevice(String value)
	{
	}
	
	/**
	 * The delegate is set right after startWithAppId and before onCreate and onStart, so it is in
	 * place before the lifecycle calls. If either argument is null the method returns early: the
	 * SDK is not started and no delegate is registered, so no callbacks will update requests.
	 */
	private void StartSession(final String appId, final String appSignature)
	{
		debugLog("StartSession ["+appId+"] ["+appSignature+"]");
		if(appId == null || appSignature == null)
		{
			return;
		}

		debugLog("startWithAppId");
		Chartboost.startWithAppId(activity,appId, appSignature);
		debugLog("setDelegate");
		Chartboost.setDelegate(chartboostDelegate);
		debugLog("setImpressionsUseActivities");
        Chartboost.setImpressionsUseActivities(true);
		debugLog("onCreate");
		Chartboost.onCreate(activity);
		debugLog("onStart");
        Chartboost.onStart(activity);
        debugLog("done");
	}
	
	/**
	 * Runs on the caller's thread. The press goes to the SDK only while some stored request is in
	 * the Presented state.
	 */
	public void BackButtonDown()
	{
		if(ContentPresented())
		{
			Chartboost.onBackPressed();
		}
	}
	
	/**
	 * This no-argument overload only calls onStart. It does not start the SDK or set the delegate,
	 * so it relies on Initialize having done so.
	 */
	public void StartSession()
	{
		debugLog("StartSession");
		activity.runOnUiThread(new Runnable() {
			public void run() 
			{
				Chartboost.onStart(activity);
			}
		});
	}
	
	/**
	 * Posts the SDK's onStop for the captured activity.
	 */
	public void StopSession()
	{
		debugLog("StopSession");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Chartboost.onStop(activity);
			}
		});
	}
	
	/**
	 * Posts the SDK's onDestroy for the captured activity.
	 */
	public void DestroySession()
	{
		debugLog("DestroySession");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Chartboost.onDestroy(activity);
			}
		});
	}
	
	/**
	 * Null and zero-length strings both count as empty.
	 */
	private boolean StringEmpty(String value)
	{
		return value == null || value.length() == 0;
	}
	
	/**
	 * Turns a numeric string into a location name; for example "9" gives "Level Complete". Null,
	 * empty and numbers outside 0 to 16 all give "Default", and a non-numeric string makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public String ConvertLocation(String location)
	{
		debugLog("ConvertLocation:"+location);
		if(!StringEmpty(location))
		{
			int value = Integer.parseInt(location);
			debugLog("IntValue: "+value);
			switch(value)
			{
			case 0: return "Default";
			case 1: return "Startup";
			case 2: return "Home Screen";
			case 3: return "Main Menu";
			case 4: return "Game Screen";
			case 5: return "Achievements";
			case 6: return "Quests";
			case 7: return "Pause";
			case 8: return "Level Start";
			case 9: return "Level Complete";
			case 10: return "Turn Complete";
			case 11: return "IAP Store";
			case 12: return "GItem Store";
			case 13: return "Game Over";
			case 14: return "Leaderboard";
			case 15: return "Settings";
			case 16: return "Quit";
			}
		}
		return "Default";
	}
	
	/**
	 * For each handled type, the stored state picks the step. Requested checks the cache again.
	 * Received replays the Requested and Received messages so Unity sees the full sequence again.
	 * Any other state, including a new entry, resets to Requested, reports it, then reports
	 * Received at once if cached or starts caching. Example: a second call for an interstitial
	 * already in Received sends two messages and makes no SDK call.
	 */
	public void RequestContent(final String contentName,  final String locationId, final int adType, final int adSize, final int adLocation)
	{
		debugLog("RequestContent "+contentName);
		activity.runOnUiThread(new Runnable() {
			public void run() 
			{
				String locId = ConvertLocation(locationId);
				debugLog("locId: "+locId);
				// Requests are keyed by contentName. A repeat call reuses the stored request when
				// its locationId and adType are unchanged; otherwise a new request replaces it.
				ContentRequest request = requestedContents.get(contentName);
				// Logs the state the entry had before this call, or that no entry exists yet.
				ReportRequestState(request);
				// adSize and adLocation are not compared, so a change to only those keeps the old
				// request and its old values.
				if(request == null || !locId.equals(request.locationId) || request.adType != adType)
				{
					request = new ContentRequest(contentName, locId, adType, adSize, adLocation);
					requestedContents.put(contentName, request);
				}
				
				// Ad types other than interstitial, video and wall reach no case here; their entry
				// stays stored and nothing is sent to Unity.
				switch(adType)
				{
				case AdTypeInterstitial: 
					{
						switch(request.adState)
						{
						case AdStateRequested:
							// Still waiting from an earlier call: report Received now if the SDK
							// has the ad cached, otherwise issue another cache request.
							if(Chartboost.hasInterstitial(locId))
							{
								request.adState = AdStateReceived;
								SendJson(contentName, AdStateReceived, null, 0);
							}
							else
							{
								Chartboost.cacheInterstitial(locId);
							}
							break;
						case AdStateReceived:
							SendJson(contentName, AdStateRequested, null, 0);
							SendJson(contentName, AdStateReceived, null, 0);
							break;
						default:
							// The state is set to Requested before caching because
							// didCacheInterstitial only promotes entries that are still in
							// Requested.
							request.adState = AdStateRequested;
							SendJson(contentName, AdStateRequested, null, 0);
							if(Chartboost.hasInterstitial(locId))
							{
								request.adState = AdStateReceived;
								SendJson(contentName, AdStateReceived, null, 0);
							}
							else
							{
								Chartboost.cacheInterstitial(locId);
							}
							break;
						}
					}break;
				// Same state steps as the interstitial branch, using the rewarded-video calls.
				case AdTypeVideo: 
					{
						switch(request.adState)
						{
						case AdStateRequested:
							if(Chartboost.hasRewardedVideo(locId))
							{
								request.adState = AdStateReceived;
								SendJson(contentName, AdStateReceived, null, 0);
							}
							else
							{
								Chartboost.cacheRewardedVideo(locId);
							}
							break;
						case AdStateReceived:
							SendJson(contentName, AdStateRequested, null, 0);
							SendJson(contentName, AdStateReceived, null, 0);
							break;
						default:
							request.adState = AdStateRequested;
							SendJson(contentName, AdStateRequested, null, 0);
							if(Chartboost.hasRewardedVideo(locId))
							{
								request.adState = AdStateReceived;
								SendJson(contentName, AdStateReceived, null, 0);
							}
							else
							{
								Chartboost.cacheRewardedVideo(locId);
							}
							break;
						}
					}break;
				// Same state steps as the interstitial branch, using the more-apps calls.
				case AdTypeWall: 
					{
						switch(request.adState)
						{
						case AdStateRequested:
							if(Chartboost.hasMoreApps (locId))
							{
								request.adState = AdStateReceived;
								SendJson(contentName, AdStateReceived, null, 0);
							}
							else
							{
								Chartboost.cacheMoreApps(locId);
							}
							break;
						case AdStateReceived:
							SendJson(contentName, AdStateRequested, null, 0);
							SendJson(contentName, AdStateReceived, null, 0);
							break;
						default:
							request.adState = AdStateRequested;
							SendJson(contentName, AdStateRequested, null, 0);
							if(Chartboost.hasMoreApps (locId))
							{
								request.adState = AdStateReceived;
								SendJson(contentName, AdStateReceived, null, 0);
							}
							else
							{
								Chartboost.cacheMoreApps(locId);
							}
							break;
						}
					}break;
				}
			}
		});
	}
	
	/**
	 * Logging only; it never changes state. Null logs that the request is missing, and codes
	 * outside the nine known ones log nothing.
	 */
	private void ReportRequestState(ContentRequest request)
	{
		if(request!=null)
		{
			switch(request.adState)
			{
			case AdStateNone:
				debugLog("Report "+request.contentName+" AdState: AdStateNone");
				break;
			case AdStateRequested:
				debugLog("Report "+request.contentName+" AdState: AdStateRequested");
				break;
			case AdStateReceived:
				debugLog("Report "+request.contentName+" AdState: AdStateReceived");
				break;
			case AdStatePresented:
				debugLog("Report "+request.contentName+" AdState: AdStatePresented");
				break;
			case AdStateClosed:
				debugLog("Report "+request.contentName+" AdState: AdStateClosed");
				break;
			case AdStateClicked:
				debugLog("Report "+request.contentName+" AdState: AdStateClicked");
				break;
			case AdStateFailed:
				debugLog("Report "+request.contentName+" AdState: AdStateFailed");
				break;
			case AdStateUsed:
				debugLog("Report "+request.contentName+" AdState: AdStateUsed");
				break;
			case AdStateRewarded:
				debugLog("Report "+request.contentName+" AdState: AdStateRewarded");
				break;
			}
		}
		else
		{
			debugLog("Report Request is missing!");
		}
	}
	
	/**
	 * Runs on the caller's thread and holds the map's lock across containsKey and get, so no other
	 * map call can remove the entry between them. Readiness comes from the SDK rather than from
	 * adState, so an ad the SDK has cached counts as ready even if no Received message was sent.
	 * Unknown names and unhandled types return false.
	 */
	public boolean IsContentReady(String contentName)
	{
		debugLog("IsContentReady");
		synchronized(requestedContents)
		{
			if(requestedContents.containsKey(contentName))
			{
				ContentRequest request = requestedContents.get(contentName);
				ReportRequestState(request);
				switch(request.adType)
				{
				case AdTypeInterstitial:
					return Chartboost.hasInterstitial(request.locationId);
				case AdTypeVideo:
					return Chartboost.hasRewardedVideo(request.locationId);
				case AdTypeWall:
					return Chartboost.hasMoreApps(request.locationId);
				}
			}
		}
		return false;
	}
	
	/**
	 * Without forced, an ad the SDK does not have ready is skipped and nothing is sent to Unity.
	 * With forced, the show call is made anyway. Only the interstitial branch stores forced on the
	 * request. Unknown content names do nothing, and results arrive later through the delegate's
	 * display, close and fail callbacks.
	 */
	public void ShowContent(final String contentName, final boolean forced)
	{
		debugLog("ShowContent");
		activity.runOnUiThread(new Runnable() {
			public void run() 
			{
				if(requestedContents.containsKey(contentName))
				{
					ContentRequest request = requestedContents.get(contentName);
					ReportRequestState(request);
					switch(request.adType)
					{
					case AdTypeInterstitial: 
						{
							request.forced = forced;
							if(Chartboost.hasInterstitial(request.locationId) || forced)
								Chartboost.showInterstitial(request.locationId);
						}break;
					case AdTypeVideo: 
						{
							if(Chartboost.hasRewardedVideo(request.locationId) || forced)
								Chartboost.showRewardedVideo(request.locationId);
						}break;
					case AdTypeWall: 
						{
							if(Chartboost.hasMoreApps(request.locationId) || forced)
								Chartboost.showMoreApps(request.locationId);
						}break;
					}
					return;
				}
			}
		});
	}
	
	/**
	 * Removes the entry only for the three handled types, and leaves the SDK's cache alone. A
	 * later RequestContent for the same location may therefore find the ad already cached and
	 * report Received at once.
	 */
	public void DestroyContent(final String contentName)
	{
		debugLog("DestroyContent");
		activity.runOnUiThread(new Runnable() {
			public void run() 
			{
				if(requestedContents.containsKey(contentName))
				{
					ContentRequest request = requestedContents.get(contentName);
					ReportRequestState(request);
					switch(request.adType)
					{
					case AdTypeInterstitial: {requestedContents.remove(contentName);}break;
					case AdTypeVideo: {requestedContents.remove(contentName);}break;
					case AdTypeWall: {requestedContents.remove(contentName);}break;
					}
					return;
				}
			}
		});
	}
	
	/**
	 * Looks up the request and logs its state; the switch has no cases, so no SDK call is made.
	 */
	public void HideContent(final String contentName)
	{
		debugLog("HideContent");
		activity.runOnUiThread(new Runnable() {
			public void run() 
			{
				if(requestedContents.containsKey(contentName))
				{
					ContentRequest request = requestedContents.get(contentName);
					ReportRequestState(request);
					switch(request.adType)
					{
					}
					return;
				}
			}
		});
	}
	
	/**
	 * Holds the map's lock while iterating the values, as a synchronized map requires. A request
	 * stays Presented until a close, click, fail or reward callback changes its state.
	 */
	private boolean ContentPresented()
	{
		synchronized(requestedContents)
		{
			for(ContentRequest request : requestedContents.values())
			{
				if(request.adState == AdStatePresented)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Callbacks supply only a location, so the entry is found by scanning for the first
	 * interstitial whose converted location matches. If two content names share a location and
	 * type, whichever the HashMap yields first receives every event.
	 */
	private ContentRequest FindInterstitial(String locationId)
	{
		for(ContentRequest request : requestedContents.values())
		{
			if(request.adType == AdTypeInterstitial)
			{
				if(request.locationId.equals(locationId))
					return request;
			}
		}
		return null;
	}
	
	/**
	 * Same scan as FindInterstitial, for wall requests.
	 */
	private ContentRequest FindMore(String locationId)
	{
		for(ContentRequest request : requestedContents.values())
		{
			if(request.adType == AdTypeWall)
			{
				if(request.locationId.equals(locationId))
					return request;
			}
		}
		return null;
	}
	
	/**
	 * Same scan as FindInterstitial, for video requests.
	 */
	private ContentRequest FindVideo(String locationId)
	{
		for(ContentRequest request : requestedContents.values())
		{
			if(request.adType == AdTypeVideo)
			{
				if(request.locationId.equals(locationId))
					return request;
			}
		}
		return null;
	}
	
	/**
	 * Registered in the private StartSession. The should* methods always allow requesting and
	 * displaying. Most did* methods look up the entry, set its state and report it. Events for
	 * locations with no stored request are ignored apart from logging. Cache callbacks only
	 * promote entries still in Requested, so a late cache event never overwrites Presented or
	 * Closed.
	 */
	ChartboostDelegate chartboostDelegate = new ChartboostDelegate()
	{
		@Override
	       public boolean shouldRequestInterstitial(String location) {
	           return true;
	       }

	       @Override
	       public boolean shouldDisplayInterstitial(String location) {
	           return true;
	       }

	       @Override
	       public void didCacheInterstitial(String location) {
	    	   debugLog("didCacheInterstitial "+location);
	    	   ContentRequest request = FindInterstitial(location);
	    	   ReportRequestState(request);
			   if(request!=null && request.adState == AdStateRequested)
			   {
				   request.adState = AdStateReceived;
				   SendJson(request.contentName, request.adState, null, 0);
			   }
	       }

	       @Override
	       public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	    	   debugLog("didFailToLoadInterstitial "+location);
	    		
	    	   // INTERNET_UNAVAILABLE and NETWORK_FAILURE both map to "Network error!", and any
	    	   // code not listed keeps "Unknown error!".
	    	   String msg = "Unknown error!";
					if(error == CBError.CBImpressionError.INTERNAL)
						msg = "Internal error!";
					else if(error == CBError.CBImpressionError.INTERNET_UNAVAILABLE || error == CBError.CBImpressionError.NETWORK_FAILURE)
						msg =  "Network error!";
					else if(error == CBError.CBImpressionError.NO_AD_FOUND)
						msg =  "No fill!";
					else if(error == CBError.CBImpressionError.WRONG_ORIENTATION)
						msg = "Wrong orientation!";
					
					ContentRequest request = FindInterstitial(location);
			    	ReportRequestState(request);
			    	if(request!=null)
					{
						// Any state becomes Failed here, so the next RequestContent for this name
						// takes the default branch and caches again.
						request.adState = AdStateFailed;
						SendJson(request.contentName, request.adState, msg, 0);
					}
	       }

	       // Dismissal only logs; the state changes in didCloseInterstitial.
	       @Override
	       public void didDismissInterstitial(String location) {
	    	   debugLog("didDismissInterstitial "+location);	    	  
	    	   ContentRequest request = FindInterstitial(location);
	    	   ReportRequestState(request);
	       }

	       @Override
	       public void didCloseInterstitial(String location) {
	    	   debugLog("didCloseInterstitial "+location);
	    	   ContentRequest request = FindInterstitial(location);
	    	   ReportRequestState(request);
	    	   if(request!=null)
				{
					request.adState = AdStateClosed;
					SendJson(request.contentName, AdStateClosed, null, 0);
				}
	       }

	       @Override
	       public void didClickInterstitial(String location) {
	    	   debugLog("didClickInterstitial "+location);
	    	   ContentRequest request = FindInterstitial(location);
	    	   ReportRequestState(request);
	    	   if(request!=null)
				{
					request.adState = AdStateClicked;
					SendJson(request.contentName, request.adState, null, 0);
				}
	       }

	       // Setting Presented is what makes BackButtonDown forward back presses to the SDK.
	       @Override
	       public void didDisplayInterstitial(String location) {
	    	   debugLog("didShowInterstitial "+location);
	    	   ContentRequest request = FindInterstitial(location);
	    	   ReportRequestState(request);
	    	   if(request!=null)
				{
					request.adState = AdStatePresented;
					SendJson(request.contentName, AdStatePresented, null, 0);
				}
	       }
	       
	       // The more-apps handlers mirror the interstitial ones and find their entry with
	       // FindMore.
	       @Override
	       public boolean shouldRequestMoreApps(String location) {
	           return true;
	       }

	       @Override
	       public void didCacheMoreApps(String location) {
	    	   debugLog("didCacheMoreApps "+location);
	    	   ContentRequest request = FindMore(location);
	    	   ReportRequestState(request);
			   if(request!=null && request.adState == AdStateRequested)
			   {
				   request.adState = AdStateReceived;
				   SendJson(request.contentName, request.adState, null, 0);
			   }
	       }

	       @Override
	       public void didFailToLoadMoreApps(String location,
	    		   CBError.CBImpressionError error) {
	    	   debugLog("didFailToLoadMoreApps "+location);
	    	   String msg = "Unknown error!";
				if(error == CBError.CBImpressionError.INTERNAL)
					msg = "Internal error!";
				else if(error == CBError.CBImpressionError.INTERNET_UNAVAILABLE || error == CBError.CBImpressionError.NETWORK_FAILURE)
					msg =  "Network error!";
				else if(error == CBError.CBImpressionError.NO_AD_FOUND)
					msg =  "No fill!";
				else if(error == CBError.CBImpressionError.WRONG_ORIENTATION)
					msg = "Wrong orientation!";
				
				ContentRequest request = FindMore(location);
				ReportRequestState(request);
				if(request!=null)
				{
					request.adState = AdStateFailed;
					SendJson(request.contentName, request.adState, msg, 0);
				}
	       }

	       @Override
	       public boolean shouldDisplayMoreApps(String location) {
	           return true;
	       }

	       @Override
	       public void didDismissMoreApps(String location) {
	    	   debugLog("didDismissMoreApps "+location);
	    	   ContentRequest request = FindMore(location);
	    	   ReportRequestState(request);
	       }

	       @Override
	       public void didCloseMoreApps(String location) {
	    	   debugLog("didCloseMoreApps "+location);
	    	   ContentRequest request = FindMore(location);
	    	   ReportRequestState(request);
	    	   if(request!=null)
				{
					request.adState = AdStateClosed;
					SendJson(request.contentName, AdStateClosed, null, 0);
				}
	       }

	       @Override
	       public void didClickMoreApps(String location) {
	    	   debugLog("didClickMoreApps "+location);
	    	   ContentRequest request = FindMore(location);
	    	   ReportRequestState(request);
	    	   if(request!=null)
				{
					request.adState = AdStateClicked;
					SendJson(request.contentName, request.adState, null, 0);
				}
	       }

	       @Override
	       public void didDisplayMoreApps(String location) {
	    	   debugLog("didShowMoreApps "+location);
	    	   ContentRequest request = FindMore(location);
	    	   ReportRequestState(request);
	    	   if(request!=null)
				{
					request.adState = AdStatePresented;
					SendJson(request.contentName, AdStatePresented, null, 0);
				}
	       }	       
	       

	       @Override
	       public boolean shouldDisplayRewardedVideo(String location) {
	           return true;
	       }

	       // Video handlers update state first and then log, without calling ReportRequestState.
	       @Override
	       public void didCacheRewardedVideo(String location) {
	    	   ContentRequest request = FindVideo(location);
			   if(request!=null && request.adState == AdStateRequested)
			   {
				   request.adState = AdStateReceived;
				   SendJson(request.contentName, request.adState, null, 0);
			   }
	    	   debugLog("didReceiveVideo "+location);
	       }

	       @Override
		   public void didFailToLoadRewardedVideo(String location,CBError.CBImpressionError error) {
	    	   
	    	   String msg = "Unknown error!";
					if(error == CBError.CBImpressionError.INTERNAL)
						msg = "Internal error!";
					else if(error == CBError.CBImpressionError.INTERNET_UNAVAILABLE || error == CBError.CBImpressionError.NETWORK_FAILURE)
						msg =  "Network error!";
					else if(error == CBError.CBImpressionError.NO_AD_FOUND)
						msg =  "No fill!";
					else if(error == CBError.CBImpressionError.WRONG_ORIENTATION)
						msg = "Wrong orientation!";
					
					// Uses the same error-to-message mapping as the interstitial and more-apps
					// handlers.
					ContentRequest request = FindVideo(location);
			    	if(request!=null)
					{
						request.adState = AdStateFailed;
						SendJson(request.contentName, request.adState, msg, 0);
					}
	    	   debugLog("didFailToLoadVideo "+location);
	       }

	       // The lookup result is discarded; this callback only logs.
	       @Override
	       public void didDismissRewardedVideo(String location) {
	    	   FindVideo(location);
	    	   debugLog("didCloseVideo "+location);
	       }

	       @Override
	       public void didCloseRewardedVideo(String location) {
	    	   ContentRequest request = FindVideo(location);
	    	   if(request!=null)
			   {
				   request.adState = AdStateClosed;
				   SendJson(request.contentName, request.adState, null, 0);
			   }
	    	   debugLog("didCloseVideo "+location);
	       }

	       @Override
	       public void didClickRewardedVideo(String location) {
	    	   ContentRequest request = FindVideo(location);
	    	   if(request!=null)
			   {
				   request.adState = AdStateClicked;
				   SendJson(request.contentName, request.adState, null, 0);
			   }
	    	   debugLog("didClickVideo "+location);
	       }

	       // The SDK's reward is passed to SendJson, which writes it as the quoted reward field.
	       // If didCloseRewardedVideo runs afterwards, it overwrites Rewarded with Closed.
	       @Override
	       public void didCompleteRewardedVideo(String location, int reward) {
	    	   ContentRequest request = FindVideo(location);
	    	   if(request!=null)
			   {
				   request.adState = AdStateRewarded;
				   SendJson(request.contentName, request.adState, null, reward);
			   }
	    	   debugLog("didCompleteVideo "+location);
	       }

	       @Override
	       public void didDisplayRewardedVideo(String location) {
	    	   ContentRequest request = FindVideo(location);
	    	   if(request!=null)
			   {
				   request.adState = AdStatePresented;
				   SendJson(request.contentName, request.adState, null, 0);
			   }
	    	   debugLog("didShowVideo "+location);
	       }
	       
	       // In-play events are not tracked by any request, so both in-play callbacks do nothing.
	       @Override
	       public void didCacheInPlay(String location) {
	           // Do nothing
	       }
	       
	       @Override
	       public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
	           // Do nothing
	       }
	       
	       // Click-recording failures are only logged; no request state changes.
	       @Override
	       public void didFailToRecordClick(String location, CBError.CBClickError clickError) {
	    	   debugLog("didFailToRecordClick");
	       }
	       
	       @Override
	       public void didPauseClickForConfirmation() {
	           // Do nothing
	       }
	 };
	}
