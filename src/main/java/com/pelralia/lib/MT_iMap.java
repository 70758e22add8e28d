/*
 * Base map screen hosted inside an MT_iPageController parent activity: subclasses call OnCreate
 * with a layout id, the Android lifecycle callbacks are forwarded to the capitalised On* methods,
 * and OnResume starts the controller's LoadDataTask unless iDataLoad already marks the data as
 * loaded. The map centre and zoom are saved into iLatitude, iLongitude and iZoom when focus is
 * lost and restored when it returns. MapOverlay holds MapItem markers and, on a tap, shows one
 * shared balloon view over the item, whose detail icon passes the item's extra object to
 * OnBalloonDetailClick.
 */
package com.pelralia.lib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

@SuppressLint("NewApi")
public abstract class MT_iMap extends MapActivity {

	protected int idBalloon;	// Balloon layout resource id
	/**
	 * Holds one of the MT_iPageController DATA_* states; OnResume starts a load for any state
	 * other than DATA_LOADED.
	 */
	protected int iDataLoad;	// 0: First time entrance; 1: Loading data; 2: Data loaded; 3: Need to reload
	/**
	 * Coordinates are kept in millionths of a degree as GeoPoint uses them, e.g. 48.85 degrees is
	 * 48850000; zero in either coordinate is treated as no saved position.
	 */
	protected int iLatitude;	// Location latitude
	protected int iLongitude;	// Location longitude
	protected int iNaviLeft;	// Left upper navigation button resource id
	protected int iNaviRight;	// Right upper navigation button resource id
	protected int iZoom;		// Map zoom level


	protected int idNaviLeft;	// Left upper navigation button resource id
	protected int idNaviRight;	// Right upper navigation button resource id

	/**
	 * Guards OnResume and OnPause so that a repeated call in the same state does nothing.
	 */
	protected boolean bActive;	// Page is active

protected View.OnClickListener hdlrNaviLeft;
protected View.OnClickListener hdlrNaviRight;

	protected Bundle bndl_Extras;	// Accepts extras from caller
	protected MT_iMap page_This;	// Save "this" object

	protected String sNaviLeft;	// Title of left upper button
	protected String sNaviRight;	// Title of right upper button
	protected String sNaviTitle;	// Title wording to set in the middle of title bar, null for app name

	/**
	 * Obtained by casting getParent() in OnCreate, so this activity must run as a child of an
	 * MT_iPageController; back presses, the loading indicator and load tasks all go through it.
	 */
	protected MT_iPageController ctrl_Page;	// Reference of parent Activity

	protected MapView mapvMap;
	/**
	 * One balloon view reused for every tap; inflated on the first tap and taken off the map by
	 * RemoveBalloon.
	 */
	protected LinearLayout llayBalloon;

	/**
	 * Current load task; cancelled by OnPause and replaced by OnResume or AsyncLoadData2.
	 */
	protected MT_iPageController.LoadDataTask asynLoadData;

protected boolean bNaviLeftVisible;
protected boolean bNaviRightVisible;

@Override protected void onResume()
	{	super.onResume(); OnResume(); }
@Override protected void onPause()
	{ OnPause(false); super.onPause(); }
@Override protected void onActivityResult(int _iRequestCode, int _iResultCode, Intent _intn)
	{ OnActivityResult(_iRequestCode, _iResultCode, _intn); }
@Override public void onNewIntent(Intent _intn)
	{ super.onNewIntent(_intn); OnNewIntent(_intn); }


/**
 * Back is handled by the parent controller, not by this child activity.
 */
@Override public void onBackPressed() {
		ctrl_Page.onBackPressed();
	}
@Override public boolean onOptionsItemSelected(MenuItem _item) {
		return true;	// Disable options menu
	}
@Override public boolean onPrepareOptionsMenu(Menu _menu) {
		_menu.clear();
		return true;
	}
@Override public boolean onSearchRequested() {
		return true;	// Disable SearchManager
	}
/**
 * Focus loss stores the current centre and zoom; focus gain re-centres on them only when both
 * coordinates are non-zero and zoom is positive, so an unsaved position is never applied.
 */
@Override public void onWindowFocusChanged(boolean _bFocus) {
		if (mapvMap != null) {
			if (_bFocus) {
				if (iLatitude != 0 && iLongitude != 0 && iZoom > 0)
					SetMapCenter(iLatitude, iLongitude, iZoom);
			} else {
				GeoPoint g = mapvMap.getMapCenter();
				iLatitude = g.getLatitudeE6(); iLongitude = g.getLongitudeE6();
				iZoom = mapvMap.getZoomLevel();
			}
		}
	}
@Override protected boolean isRouteDisplayed()
	{	return false; }

	public boolean OnActivityResult(int _iRequestCode, int _iResultCode, Intent _intn)
		{ return false; }
	public boolean OnBackPressed()
		{ return false; }

		/**
		 * Handler for a click on the balloon detail icon.
		 * @param _data extra data of the tapped item
		 */
public void OnBalloonDetailClick(Object _data) {}	

	/**
	 * Subclasses call this from onCreate with their layout id; it resets the navigation settings
	 * to -1, null and visible and marks data as not loaded so the first OnResume starts a load.
	 */
	protected void OnCreate(Bundle _bndlSavedInstanceState, int _idContentView) {
		// ** When overriding, please call this method first before the UI settings
		super.onCreate(_bndlSavedInstanceState);
		page_This = this;	// Used as "this" for anonymous class/nested classes
		ctrl_Page = (MT_iPageController) getParent();
		bndl_Extras = getIntent().getExtras();

		setContentView(_idContentView);

		// Set UI properties
		iNaviLeft = -1; iNaviRight = -1; idNaviLeft = -1; idNaviRight = -1;
		sNaviTitle = sNaviLeft = sNaviRight = null;				
		bNaviLeftVisible = true; bNaviRightVisible = true;
		hdlrNaviLeft = null; hdlrNaviRight = null;

		// Call LoadData() to load general data
		iDataLoad = MT_iPageController.DATA_NOT_LOADED;	// Set to first time if it is not backward coming
	}
	public void OnNewIntent(Intent _intn) {
		bndl_Extras = _intn.getExtras();	// Short of intent after OnCreate() but before OnResume()
		iDataLoad = MT_iPageController.DATA_NEEDS_RELOAD;	// Need to reload data and refresh view
	}
	/**
	 * Passing true for _bKeepIndicator leaves the controller's loading indicator showing; in every
	 * case the running task is cancelled and the map position is saved through
	 * onWindowFocusChanged(false).
	 */
	public void OnPause(boolean _bKeepIndicator) {
		if (bActive) {
			bActive = false;
			if (asynLoadData != null)
				asynLoadData.cancel(true);
			onWindowFocusChanged(false);
			// The loading indicator is hidden only while data is not fully loaded, unless kept.
			if (iDataLoad != MT_iPageController.DATA_LOADED && !_bKeepIndicator)
				SetLoadingVisible(false, false);
		}
	}
	public void OnResume() {
		if (bActive == false) {
			bActive = true;
			if (iDataLoad == MT_iPageController.DATA_LOADED) {
				onWindowFocusChanged(true);
			} else {
				// The inner LoadDataTask is bound to the controller and receives this page as its
				// argument. From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the
				// thread pool executor is named explicitly to let loads run concurrently.
				asynLoadData = ctrl_Page.new LoadDataTask();
				if (asynLoadData != null) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						asynLoadData.execute(this);
					else	asynLoadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
				}
			}
		}
	}

/**
 * Does nothing before the first tap; llayBalloon stays set afterwards so the next tap reuses it.
 */
public void RemoveBalloon() {
		if (llayBalloon != null)
			mapvMap.removeView(llayBalloon);
	}

/**
 * A zero latitude or longitude is treated as no location and the call does nothing; otherwise the
 * map pans smoothly to the point and then takes the zoom level.
 */
protected void SetMapCenter(int _iLatitude, int _iLongitude, int _iZoom) {
	if (mapvMap != null && _iLatitude != 0 && _iLongitude != 0) {
		MapController mapc = mapvMap.getController();
		mapc.animateTo(new GeoPoint(_iLatitude, _iLongitude));
		mapc.setZoom(_iZoom);
	}}
/**
 * Same checks as SetMapCenter, for callers off the UI thread; the final parameters let the
 * Runnable capture them.
 */
protected void SetMapCenterOnUiThread(final int _iLatitude, final int _iLongitude, final int _iZoom) {
	if (mapvMap != null && _iLatitude != 0 && _iLongitude != 0) {
		runOnUiThread(new Runnable() {
			@Override public void run()
			{	SetMapCenter(_iLatitude, _iLongitude, _iZoom); }
		});
	}}

/**
 * Restarts loading with an extra argument: the previous task is flagged bReplaced before it is
 * cancelled, and the new task receives both this page and _oExtra.
 */
public void AsyncLoadData2(Object _oExtra, boolean _bIndicator) {
		iDataLoad = MT_iPageController.DATA_NOT_LOADED;	// Set to first time
		if (asynLoadData != null) {
			asynLoadData.bReplaced = true;
			asynLoadData.cancel(true);
		}
		asynLoadData = ctrl_Page.new LoadDataTask();
		if (asynLoadData != null) {
			if (_bIndicator)
				SetLoadingVisible(true, false);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				asynLoadData.execute(this, _oExtra);
			else	asynLoadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, _oExtra);
		}
	}
/**
 * Takes effect only when iDataLoad is DATA_NOT_LOADED or DATA_NEEDS_RELOAD, leaving it DATA_LOADED
 * so a later OnResume just restores the map position; any other state is left as it is.
 */
public synchronized void LoadData(MT_iPageController.LoadDataTask _task) {
		if (iDataLoad == MT_iPageController.DATA_NOT_LOADED || iDataLoad == MT_iPageController.DATA_NEEDS_RELOAD) {
			iDataLoad = MT_iPageController.DATA_LOADING;
			iDataLoad = MT_iPageController.DATA_LOADED;
		}
	}
public void SetLoadingVisible(boolean _bVisible, boolean _bKeepIndicator) {
		ctrl_Page.SetLoadingVisible(_bVisible, _bKeepIndicator);
	}

	/**
	 * Overlay item carrying an arbitrary oExtra object, which the balloon's detail icon hands to
	 * OnBalloonDetailClick.
	 */
	public class MapItem extends OverlayItem {
		public Object oExtra;
		public MapItem(int _iLatitude, int _iLongitude, String _sTitle, String _sSnippet, Drawable _drawMarker, Object _oExtra)
			{	super(new GeoPoint(_iLatitude, _iLongitude), _sTitle, _sSnippet);
				setMarker(_drawMarker);
				oExtra = _oExtra; }
	}
	public class MapOverlay extends ItemizedOverlay<MapItem> {
		private ArrayList<MapItem> aOverlay = new ArrayList<MapItem>();
		/**
		 * boundCenterBottom sets the drawable bounds so that the marker's bottom centre sits on
		 * the item's point.
		 */
		public MapOverlay(Drawable _drawMarker)
			{ super(boundCenterBottom(_drawMarker)); }

		/**
		 * An out-of-range index is logged and yields null instead of throwing.
		 */
		@Override protected MapItem createItem(int _iIndex) {
			MapItem oResult = null;
			try {
				oResult = aOverlay.get(_iIndex);
			} catch (IndexOutOfBoundsException _e) {
				_e.printStackTrace();
			} catch (NullPointerException _e) {
				_e.printStackTrace();
			}
			return oResult;
		}
		@Override protected boolean onTap(int _iIndex) {
			boolean bResult = false;
			try {
				MapItem o = aOverlay.get(_iIndex);
				if (o != null) {
					if (llayBalloon == null)	// First time or the page is resumed
						llayBalloon = (LinearLayout) LayoutInflater.from(page_This).inflate(idBalloon>0 ? idBalloon : R.layout.mt_imap_balloon, null);
					if (llayBalloon != null) {
						TextView txtvTitle = (TextView) llayBalloon.findViewById(R.id._txtvMapBalloonTitle);
						TextView txtvSnippet = (TextView) llayBalloon.findViewById(R.id._txtvMapBalloonSnippet);
						ImageView imgvDetail = (ImageView) llayBalloon.findViewById(R.id._imgvMapBalloonDetail);
						// A touch-down anywhere on the balloon removes it and consumes the event.
						llayBalloon.setOnTouchListener(new View.OnTouchListener() {
							@Override public boolean onTouch(View _view, MotionEvent _evnt) {
								boolean bResult = false;
								if (_evnt.getAction() == MotionEvent.ACTION_DOWN) {
									RemoveBalloon();
									bResult = true;
								}
								return bResult;
							}});
	
						MapView.LayoutParams layp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT
							, MapView.LayoutParams.WRAP_CONTENT, o.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
						// MODE_MAP anchors the balloon to the item's point and BOTTOM_CENTER puts
						// its bottom edge on that point, so it moves with the map.
						layp.mode = MapView.LayoutParams.MODE_MAP;
						// The single balloon is repositioned if it is already on the map,
						// otherwise added.
						if (mapvMap.indexOfChild(llayBalloon) >= 0)
							llayBalloon.setLayoutParams(layp);
						else	mapvMap.addView(llayBalloon, layp);
		
						txtvTitle.setText(o.getTitle());
						txtvSnippet.setText(o.getSnippet());
						// The item is stored as the tag so that the click listener reads its
						// oExtra when clicked.
						imgvDetail.setTag(o);
						imgvDetail.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View _view)
								{ OnBalloonDetailClick(((MapItem) _view.getTag()).oExtra); }});
						// The icon is shown only when the item has extra data to pass on.
						imgvDetail.setVisibility(o.oExtra==null ? View.GONE : View.VISIBLE);
						bResult = true;
					}
				}
			} catch (IndexOutOfBoundsException _e) {
				_e.printStackTrace();
			} catch (NullPointerException _e) {
				_e.printStackTrace();
			}
			return bResult;
		}
		@Override public int size()
			{ return aOverlay.size(); }

		public void AddOverlay(int _iLatitude, int _iLongitude, String _sTitle, String _sSnippet, Drawable _drawMarker, Object _oExtra) {
			// Items at zero latitude or longitude are skipped; populate() follows each list change
			// so that ItemizedOverlay re-reads size() and createItem().
			if (_iLatitude != 0 && _iLongitude != 0) {
				aOverlay.add(new MapItem(_iLatitude, _iLongitude, _sTitle, _sSnippet
					, _drawMarker==null ? null : boundCenterBottom(_drawMarker), _oExtra));
				populate();
			}
		}
		public void Clear()
		{ aOverlay.clear(); populate(); }
		/**
		 * The item is rebuilt at the same index with its title, snippet, marker and extra, and the
		 * overlay is repopulated; zero coordinates or a bad index leave the list unchanged.
		 */
		public void SetLocation(int _iIndex, int _iLatitude, int _iLongitude)
		{	if (_iLatitude != 0 && _iLongitude != 0) {
				try {
					MapItem o = aOverlay.get(_iIndex);
					if (o != null) {
						aOverlay.remove(_iIndex);
						aOverlay.add(_iIndex, new MapItem(_iLatitude, _iLongitude, o.getTitle(), o.getSnippet(), o.getMarker(0), o.oExtra));
						populate();
					}
				} catch (IndexOutOfBoundsException _e) {
					_e.printStackTrace();
				} catch (NullPointerException _e) {
					_e.printStackTrace();
				} }}
		/**
		 * Changes the marker of the existing item in place; a null drawable clears it.
		 */
		public void SetMarker(int _iIndex, Drawable _drawMarker) {
			try {
				MapItem o = aOverlay.get(_iIndex);
				if (o != null)
					o.setMarker(_drawMarker==null ? null : boundCenterBottom(_drawMarker));
			} catch (IndexOutOfBoundsException _e) {
				_e.printStackTrace();
			} catch (NullPointerException _e) {
				_e.printStackTrace();
			}
		}
	}
}
