/*
 * Plain record of one requested ad: its content name, location id, type, size and position, the ad
 * object, and flags; it starts unforced, visible and in AdStateNone.
 */
package com.bravatra.AdShowAppLovin;

public class ContentRequest {
	public String contentName;
	public String locationId;
	public int adType;
	public int adSize;
	public int adLocation;
	public Object ad;
	public boolean forced;
	public boolean visible;
	public int adState;

	public ContentRequest(Object _ad, String _contentName, String _locationId, int _adType, int _adSize, int _adLocation) {
		ad = _ad;
		contentName = _contentName;
		locationId = _locationId;
		adType = _adType;
		adSize = _adSize;
		adLocation = _adLocation;
		forced = false;
		visible = true;
		adState = AdShowAppLovin.AdStateNone;
	}
}
