/*
 * Holds the state of one ad request: the ad object, its content name and location id, its type,
 * size and placement codes, a visibility flag, a forced flag and a state code.
 */
package com.bravatra.AdShowAdMob;

public class ContentRequest {
    public             Object ad;
    public             String contentName;
    public             String locationId;
    public             int    adType;
    public             int    adSize;
    public             int    adLocation;
    public             boolean visible;
    public             boolean forced;
    public             int    adState;

	/**
	 * New requests start visible, not forced, and in the AdStateNone state of AdShowAdMob,
	 * whatever ad object is passed in.
	 */
	public ContentRequest(Object oAd, String sContentName, String sLocationId, int iAdType, int iAdSize, int iAdLocation ) {
        ad             = oAd;
        contentName    = sContentName;
        locationId     = sLocationId;
        adType         = iAdType;
        adSize         = iAdSize;
        adLocation     = iAdLocation;
        visible        = true;
        forced         = false;
        adState        = AdShowAdMob.AdStateNone;
	}
}
