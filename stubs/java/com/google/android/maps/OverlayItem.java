/* Stand-in for the Google Maps v1 add-on (not served by any registry): only what MT_iMap calls. */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint point;
	private final String sTitle;
	private final String sSnippet;
	private Drawable drawMarker;

	public OverlayItem(GeoPoint _point, String _sTitle, String _sSnippet) {
		point = _point;
		sTitle = _sTitle;
		sSnippet = _sSnippet;
	}

	public GeoPoint getPoint() { return point; }

	public String getTitle() { return sTitle; }

	public String getSnippet() { return sSnippet; }

	public void setMarker(Drawable _drawMarker) { drawMarker = _drawMarker; }

	/**
	 * Ignores the state bitset; the Maps add-on applies it to the marker first.
	 */
	public Drawable getMarker(int _iStateBitset) { return drawMarker; }
}
