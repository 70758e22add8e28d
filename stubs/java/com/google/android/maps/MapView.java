/* Stand-in for the Google Maps v1 add-on (not served by any registry): a view group that keeps its
 * children, centre and zoom, and draws no map. */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	GeoPoint geopCenter = new GeoPoint(0, 0);
	int iZoom = 1;
	private final MapController mapc = new MapController(this);

	public MapView(Context _cntx) { super(_cntx); }

	public MapView(Context _cntx, AttributeSet _attrs) { super(_cntx, _attrs); }

	public MapController getController() { return mapc; }

	public GeoPoint getMapCenter() { return geopCenter; }

	public int getZoomLevel() { return iZoom; }

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public static final int BOTTOM_CENTER = 81;

		public int mode = MODE_VIEW;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int _iWidth, int _iHeight, GeoPoint _point, int _iAlignment) {
			super(_iWidth, _iHeight);
			point = _point;
			alignment = _iAlignment;
		}
	}
}
