/* Stand-in for the Google Maps v1 add-on (not served by any registry): only what MT_iMap calls. */
package com.google.android.maps;

public class GeoPoint {
	private final int iLatitudeE6;
	private final int iLongitudeE6;

	public GeoPoint(int _iLatitudeE6, int _iLongitudeE6) {
		iLatitudeE6 = _iLatitudeE6;
		iLongitudeE6 = _iLongitudeE6;
	}

	public int getLatitudeE6() { return iLatitudeE6; }

	public int getLongitudeE6() { return iLongitudeE6; }
}
