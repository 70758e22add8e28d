package com.pelralia.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Base for plain pages hosted inside an MT_iPageController. Same lifecycle and load states as
 * MT_iMap, plus optional broadcast receivers that live until onDestroy.
 */
@SuppressLint("NewApi")
public abstract class MT_iPage extends Activity {

	protected int iDataLoad;	// 0: First time entrance; 1: Loading data; 2: Data loaded; 3: Need to reload
	protected int iNaviLeft;	// Left upper navigation button resource id
	protected int iNaviRight;	// Right upper navigation button resource id

	protected int idNaviLeft;	// Left upper navigation button resource id
	protected int idNaviRight;	// Right upper navigation button resource id

	protected String sBroadcastID;
	protected BroadcastReceiver rcvrBroadcast;
	protected BroadcastReceiver rcvrHeartBeat;
	protected BroadcastReceiver rcvrNetworkMonitor;
	protected boolean bActive;	// Page is active

protected View.OnClickListener hdlrNaviLeft;
protected View.OnClickListener hdlrNaviRight;

	protected Bundle bndl_Extras;	// Accepts extras from caller
	protected MT_iPage page_This;	// Save "this" object

	protected String sNaviLeft;	// Title of left upper button
	protected String sNaviRight;	// Title of right upper button
	protected String sNaviTitle;	// Title wording to set in the middle of title bar, null for app name

	protected MT_iPageController ctrl_Page;	// Reference of parent Activity

	protected MT_iPageController.LoadDataTask asynLoadData;

protected boolean bNaviLeftVisible;
protected boolean bNaviRightVisible;

@Override protected void onResume()
	{	super.onResume(); OnResume(); }
@Override protected void onPause()
	{ OnPause(false); super.onPause(); }
/**
 * Receivers are unregistered before super.onDestroy(). Each field is nulled so a receiver is never
 * unregistered twice, which would throw IllegalArgumentException.
 */
@Override protected void onDestroy() {
		// Unregister local/server broadcast receivers
		if (rcvrBroadcast != null) {
			unregisterReceiver(rcvrBroadcast);
			rcvrBroadcast = null;
		}
		if (rcvrHeartBeat != null) {
			unregisterReceiver(rcvrHeartBeat);
			rcvrHeartBeat = null;
		}
		if (rcvrNetworkMonitor != null) {
			unregisterReceiver(rcvrNetworkMonitor);
			rcvrNetworkMonitor = null;
		}
		super.onDestroy();
	}
@Override protected void onActivityResult(int _iRequestCode, int _iResultCode, Intent _intn)
	{ OnActivityResult(_iRequestCode, _iResultCode, _intn); }
@Override protected void onNewIntent(Intent _intn)
	{ super.onNewIntent(_intn); OnNewIntent(_intn); }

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

public boolean OnActivityResult(int _iRequestCode, int _iResultCode, Intent _intn)
	{ return false; }
protected void OnBroadcast(Intent _intn) {}

	public boolean OnBackPressed()
		{ return false; }
	/**
	 * Subclasses must call this from onCreate. A layout id of 0 or less skips setContentView,
	 * leaving the subclass to set its own view.
	 */
	protected void OnCreate(Bundle _bndlSavedInstanceState, int _idContentView) {
		// ** When overriding, please call this method first before the UI settings
		super.onCreate(_bndlSavedInstanceState);
		page_This = this;	// Used as "this" for anonymous class/nested classes
		ctrl_Page = (MT_iPageController) getParent();
		bndl_Extras = getIntent().getExtras();

		// Prepare to register local/server broadcast receiver
		sBroadcastID = null;

		// Content view is set only for a positive layout id
		if (_idContentView > 0)
			setContentView(_idContentView);

		// Set UI properties
		iNaviLeft = -1; iNaviRight = -1; idNaviLeft = -1; idNaviRight = -1;
		sNaviTitle = sNaviLeft = sNaviRight = null;				
		bNaviLeftVisible = true; bNaviRightVisible = true;
		hdlrNaviLeft = null; hdlrNaviRight = null;

		// Call LoadData() to load general data
		iDataLoad = MT_iPageController.DATA_NOT_LOADED;	// Set to first time if it is not backward coming
	}
protected void OnHeartBeat(Intent _intn) {}
protected void OnNetworkMonitor(Intent _intn) {}
	public void OnNewIntent(Intent _intn) {
		bndl_Extras = _intn.getExtras();	// Short of intent after OnCreate() but before OnResume()
		iDataLoad = MT_iPageController.DATA_NEEDS_RELOAD;	// Need to reload data and refresh view
	}
	public void OnPause(boolean _bKeepIndicator) {
		if (bActive) {
			bActive = false;
			if (asynLoadData != null)
				asynLoadData.cancel(true);
			onWindowFocusChanged(false);
			if (iDataLoad != MT_iPageController.DATA_LOADED && !_bKeepIndicator)
				SetLoadingVisible(false, false);
		}
	}
	/**
	 * When data is already loaded, no task is started. In any other state a new LoadDataTask is
	 * started with this page as its only parameter.
	 */
	public void OnResume() {
		if (bActive == false) {
			bActive = true;
			if (iDataLoad == MT_iPageController.DATA_LOADED) {
				onWindowFocusChanged(true);
			} else {
				asynLoadData = ctrl_Page.new LoadDataTask();
				if (asynLoadData != null) {
					// From API 11, execute() is serial. The thread pool executor keeps this load
					// from queuing behind other AsyncTasks.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						asynLoadData.execute(this);
					else	asynLoadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
				}
			}
		}
	}

/**
 * Registers only when nothing is registered yet, so repeated calls do nothing. Handlers run
 * OnBroadcast, OnHeartBeat and OnNetworkMonitor.
 */
protected void RegisterReceiver() {
		// Register local/server broadcast receivers
		if (sBroadcastID == null && rcvrBroadcast == null && rcvrHeartBeat == null && rcvrNetworkMonitor == null) {
			// The page's toString() becomes a per-instance action string, so broadcasts can target
			// this page alone.
			sBroadcastID = toString();
			rcvrBroadcast = new BroadcastReceiver() {
				@Override public void onReceive(Context _cntx, Intent _intn)
					{ OnBroadcast(_intn); }};
			registerReceiver(rcvrBroadcast, new IntentFilter(sBroadcastID));
			rcvrHeartBeat = new BroadcastReceiver() {
				@Override public void onReceive(Context _cntx, Intent _intn)
					{ OnHeartBeat(_intn); }};
			registerReceiver(rcvrHeartBeat, new IntentFilter(ctrl_Page.app_Main.sHeartBeatID));
			rcvrNetworkMonitor = new BroadcastReceiver() {
				@Override public void onReceive(Context _cntx, Intent _intn)
					{ OnNetworkMonitor(_intn); }};
			registerReceiver(rcvrNetworkMonitor, new IntentFilter(ctrl_Page.app_Main.sNetworkMonitorID));
		}
	}

/**
 * Forces a reload. Resetting the state to 0 lets LoadData run again, and _oExtra is passed to the
 * task as its second parameter.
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
 * Synchronized on the page so concurrent tasks cannot interleave state changes. The base version
 * only moves state 0 or 3 to 2.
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
}
