/*
 * Plain record of one requested ad: its content name, location id, type, size and position, a
 * forced flag and its state, which starts as AdStateNone.
 */
package com.bravatra.AdShowChartboost;

public class ContentRequest {
	public String contentName;
	public String locationId;
	public int adType;
	public int adSize;
	public int adLocation;
	public boolean forced;
	public int adState;

	public ContentRequest(String _contentName, String _locationId, int _adType, int _adSize, int _adLocation) {
		contentName = _contentName;
		locationId = _locationId;
		adType = _adType;
		adSize = _adSize;
		adLocation = _adLocation;
		forced = false;
		adState = AdShowChartboost.AdStateNone;
	}
}
