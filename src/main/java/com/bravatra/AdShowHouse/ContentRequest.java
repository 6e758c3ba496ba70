/*
 * Tracks one ad request: the ad object, its name and placement values, and flags that start as
 * visible, not forced, and in AdStateNone. InterstitialActivity casts ad to HouseAd and writes
 * adState when the ad is clicked or closed.
 */
package com.bravatra.AdShowHouse;

public class ContentRequest {

    public ContentRequest(Object ad, String contentName, String locationId, int adType, int adSize, int adLocation) {
        this.ad = ad;
        this.contentName = contentName;
        this.locationId = locationId;
        this.adType = adType;
        this.adSize = adSize;
        this.adLocation = adLocation;

        this.visible = true;
        this.forced = false;
        this.adState = AdShowHouse.AdStateNone;
    }
    
    public Object ad;
    public HouseAd houseAd;
    public String contentName;
    public String locationId;
    public int adType;
    public int adSize;
    public int adLocation;
    public boolean visible;
    public boolean forced;
    public int adState;
}
