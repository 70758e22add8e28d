/* Stand-in for the Google Maps v1 add-on (not served by any registry): only what MT_iMap calls. */
package com.google.android.maps;

public class MapController {
	private final MapView mapvMap;

	MapController(MapView _mapvMap) { mapvMap = _mapvMap; }

	/** Moves the centre at once; there is no map to animate. */
	public void animateTo(GeoPoint _point) { mapvMap.geopCenter = _point; }

	public int setZoom(int _iZoom) {
		mapvMap.iZoom = Math.max(1, Math.min(21, _iZoom));
		return mapvMap.iZoom;
	}
}
