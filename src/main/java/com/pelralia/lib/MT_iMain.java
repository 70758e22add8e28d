/*
 * Hosts child activities in an ActivityGroup, shows a splash and loading screen, and calls the
 * subclass OnLoad once a countdown of Start calls reaches zero. OnCreate runs Initialize on a
 * background AsyncTask while the splash animates, and each of these paths calls Start once;
 * subclasses add their own _iStartCount calls. Start and UpdateScreenSize derive the screen,
 * status bar, title bar and content heights that ContentHeight and the tab bar use. Back, menu,
 * search, new-intent and activity-result events are passed to the current child activity or tab
 * page. An optional bound media player, a timer heartbeat broadcast and a connectivity rebroadcast
 * are torn down in onDestroy.
 */
package com.pelralia.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MT_iMain extends ActivityGroup {
	/**
	 * Boolean extra key that the network monitor broadcast carries, holding MTUtil.IsConnected at
	 * the time of each connectivity change.
	 */
	public static final String
		EXTRA_IS_CONNECTED = "IsConnected";
	public static final int
		MEDIA_AUDIO = 1,
		MEDIA_IMAGE = 2,
		MEDIA_TEXT  = 0,
		MEDIA_VIDEO = 3;
	/**
	 * Static, so it outlives this instance; it is set on bind, and cleared on disconnect or when
	 * the service's Init fails.
	 */
	public static MTMediaPlayerService
		MEDIA_PLAYER_SERVICE;
	/**
	 * Set in OnCreate and cleared in onDestroy after super.onDestroy; CallVoiceSearch uses it as
	 * the alert's context.
	 */
	public static MT_iMain
		SELF;
	public static String
		sCurrentBSSID;
	
	/**
	 * Width divided by 320, forced to 1 when it equals the display density (see UpdateScreenSize).
	 */
	public float
		fScreenScale;
	/**
	 * iStartCount counts down the Start calls still needed before OnLoad runs; zero means started.
	 */
	public int
		iContentHeight,
		iContentTop,
		iScreenHeight,
		iScreenWidth,
		iStartCount,
		iStartDelay,
		iStatusBarHeight,
		iTitleBarHeight;
	public Resources
		rsrcMain;
	public String
		sBroadcastID,
		sHeartBeatID,
		sNetworkMonitorID;

	/**
	 * Chooses whether Start removes the splash and loading views or only advances the animator
	 * past them.
	 */
	protected boolean
		bClearSplash;
	protected MTButtonBarController
		btnbTab;
	protected Intent
		intnHeartBeat,
		intnMediaPlayer,
		intnNetworkMonitor;
	protected BroadcastReceiver
		rcvrNetworkMonitor;
	protected ServiceConnection
		sconMediaPlayer;
	protected ViewAnimator
		viuaMain;
	protected Timer
		timrHeartBeat;
	/**
	 * Kept as a field so that each SetFullScreen call posts the same instance.
	 */
	private Runnable
		rnblUpdateScreenSize;
	
	@Override
	protected void onStop() {
		// SaveSettings is a subclass hook and runs before the activity is stopped.
		SaveSettings();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (timrHeartBeat != null)
			timrHeartBeat.cancel();
		if (rcvrNetworkMonitor != null) {
			// Nulled so that a later StartNetworkMonitor would register a fresh receiver.
			unregisterReceiver(rcvrNetworkMonitor);
			rcvrNetworkMonitor = null;
		}
		// Unbinding comes before stopService, because a started service keeps running after unbind
		// until it is stopped.
		if (sconMediaPlayer != null)
			unbindService(sconMediaPlayer);
		if (intnMediaPlayer != null)
			stopService(intnMediaPlayer);
		
		super.onDestroy();
		SELF = null;
	}
	
	@Override
	protected void onActivityResult(int _iRequestCode, int _iResultCode, Intent _intn) {
		// Only successful results reach the current child activity; cancelled or other results go
		// to the framework.
		if (_iResultCode == Activity.RESULT_OK) {
			Activity acty = getLocalActivityManager().getCurrentActivity();
			if (acty != null) {
				if (acty instanceof MT_iPageController)
					((MT_iPageController)acty).OnActivityResult(_iRequestCode, _iResultCode, _intn);
				else if (acty instanceof MT_iPage)
					((MT_iPage)acty).OnActivityResult(_iRequestCode, _iResultCode, _intn);
				else if (acty instanceof MT_iMap)
					((MT_iMap)acty).OnActivityResult(_iRequestCode, _iResultCode, _intn);
			}
		} else
			super.onActivityResult(_iRequestCode, _iResultCode, _intn);
	}
	
	@Override
	protected void onNewIntent(Intent _intn) {
		// Only the current child sees the new intent; with no child it is dropped.
		Activity acty = getLocalActivityManager().getCurrentActivity();
		if (acty != null) {
			if (acty instanceof MT_iPageController)
				((MT_iPageController)acty).OnNewIntent(_intn);
			else if (acty instanceof MT_iPage)
				((MT_iPage)acty).OnNewIntent(_intn);
			else if (acty instanceof MT_iMap)
				((MT_iMap)acty).OnNewIntent(_intn);
		}
	}
	
	@Override
	public void onBackPressed() {
		Activity   actyCurrent;
		Context    c;
		boolean    bHandled;
		View	   v;
		
		// Without a tab bar, the current local activity is asked; with one, the page controller is
		// found through the context of the tab's current page view.
		if (btnbTab == null) {
			actyCurrent = getLocalActivityManager().getCurrentActivity();
			bHandled = actyCurrent != null && actyCurrent instanceof MT_iPageController ? ((MT_iPageController)actyCurrent).OnBackPressed() : false;
		} else {
			v = btnbTab.CurrentPage();
			
			if (v != null) {
				c = v.getContext();
				bHandled = c instanceof MT_iPageController ? ((MT_iPageController)c).OnBackPressed() : false;
			} else
				bHandled = false;
		}
		
		// The base CanExit shows a confirmation and returns false, so exit then happens only
		// through its callback calling Finish.
		if (!bHandled /* PageController/Page doesn't handle and can not handle back key */ && CanExit()) {
			super.onBackPressed();
			Finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration _cnfg) {
		super.onConfigurationChanged(_cnfg);
		UpdateScreenSize();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		Activity   actyCurrent = getLocalActivityManager().getCurrentActivity();
		
		// Menu, prepare-menu and search requests return false when no child activity is current.
		return actyCurrent == null ? false : actyCurrent.onOptionsItemSelected(_item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu _menu) {
		Activity   actyCurrent = getLocalActivityManager().getCurrentActivity();
		
		return actyCurrent == null ? false : actyCurrent.onPrepareOptionsMenu(_menu);
	}
	
	@Override
	public boolean onSearchRequested() {
		Activity   actyCurrent = getLocalActivityManager().getCurrentActivity();
		
		return actyCurrent == null ? false : actyCurrent.onSearchRequested();
	}
	
	private void ShowLoading() {
		// Advances the animator to the loading view, then checks that view 200 ms later for a
		// frame animation.
		viuaMain.showNext();
		viuaMain.postDelayed(new Runnable() {
			@Override
			public void run() {
	        	ImageView   imgv;
	        	FrameLayout flay = (FrameLayout) viuaMain.getCurrentView();
	        	Drawable	d;
	        	View   		v;
	        	int 		i,
	        				iSplashDelay = iStartDelay;
	        	
	        	if (flay != null) {
	        		v = flay.getChildAt(0);
	        		if (v != null && v instanceof ImageView) {
	        			imgv = (ImageView) v;
	        			d = imgv.getDrawable();
	        			
	        			if (d != null && d instanceof AnimationDrawable) {
	        				AnimationDrawable a = (AnimationDrawable) d;
	        				
	        				// Splash time is 200 ms plus every frame duration, but never below
	        				// iStartDelay; for example, three 100 ms frames with iStartDelay 1000
	        				// give 500, which is raised to 1000.
	        				iSplashDelay = 200;
			        		for (i = a.getNumberOfFrames() - 1; i >= 0; i--)
			        			iSplashDelay += a.getDuration(i);
			        		if (iSplashDelay < iStartDelay)
			        			iSplashDelay = iStartDelay;
			
			        		a.start();
	        			}
	        		}
	        	}
	        	
	        	viuaMain.postDelayed(new Runnable() {
					@Override
					public void run() {
						// This is the splash path's single Start call in the countdown.
						Start();
					}
	        	}, iSplashDelay);
			}
		}, 200);
	}

	protected void Finish() {
		finish();
	}
	protected void Initialize() {
		MTUtil.GetIMEIandNumber(this);
		MTUtil.SetScreenLightOn(this);
	}

	protected void InitMediaPlayerService(int _iNotificationID, PendingIntent _intnPending, Notification _notiStatus, int _iVideoLogCount, final MTUtil.MTBooleanCallback _callback) {
		if (MEDIA_PLAYER_SERVICE == null) {
			final int			    i = _iNotificationID;
			// With no pending intent given, a notification tap opens the MTMediaPlayer activity.
			final PendingIntent		p = _intnPending == null ? PendingIntent.getActivity(this, 0, new Intent(this, MTMediaPlayer.class), 0) : _intnPending;
			final Notification		n = _notiStatus;
			
			intnMediaPlayer = new Intent(this, MTMediaPlayerService.class);
			sconMediaPlayer = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName _sName, IBinder _service) {
					MEDIA_PLAYER_SERVICE = ((MTMediaPlayerService.MTMediaPlayerBinder) _service).GetService();
					
					if (MEDIA_PLAYER_SERVICE != null) {
						// The NotificationManager is passed only when a notification was given; a
						// failed Init clears the static service and reports false to the callback.
						boolean b = MEDIA_PLAYER_SERVICE.Init(i, n == null ? null : (NotificationManager) getSystemService(NOTIFICATION_SERVICE), p, n, _iVideoLogCount);
						if (!b)
							MEDIA_PLAYER_SERVICE = null;
						
						_callback.OnResult(b);
					}
				}
				@Override
				public void onServiceDisconnected(ComponentName _sName) {
					MEDIA_PLAYER_SERVICE = null;
				}
			};
			// Started as well as bound, so the service does not depend on this binding alone;
			// onDestroy both unbinds and stops it.
			startService(intnMediaPlayer);
			bindService(intnMediaPlayer, sconMediaPlayer, BIND_AUTO_CREATE);
		}
	}
	protected void OnCreate(Bundle _bndlSavedInstanceState, int _iStartDelay, int _iStartCount) {
		TextView     	  txtv;
		
		super.onCreate(_bndlSavedInstanceState);
		SELF = this;
		
		rsrcMain = getResources();
		// The string and the time make the heartbeat and network monitor action names distinct for
		// each instance.
		sBroadcastID = this.toString() + String.valueOf(System.currentTimeMillis());
		sHeartBeatID = "HB_" + sBroadcastID;
		sNetworkMonitorID = "NM_" + sBroadcastID;
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(MTUtil.GetIdentifier(this, "main", "layout"));
		// Set before Initialize starts: it hands viuaMain on (e.g. to the host manager).
		viuaMain = (ViewAnimator) findViewById(MTUtil.GetIdentifier(this, "_viuaMain", "id"));

		iStartDelay = _iStartDelay;
		// For example, _iStartCount 1 gives 3: one Start from Initialize, one from the splash, and
		// one from the subclass, after which OnLoad runs.
		iStartCount = _iStartCount + 2/* Initialize & splash */;
		bClearSplash = true;
		MEDIA_PLAYER_SERVICE = null;

		rnblUpdateScreenSize = new Runnable() {
			@Override
			public void run() {
				UpdateScreenSize();
			}
		};
		
		// ## Initialize & UpdateScreenSize ##
		(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... _void) {
				Initialize();
				
				return null;
			}
			@Override
			protected void onPostExecute(Void _void) {
				Start();
			}
		}).execute();
		// iContentTop is still 0 here, so iContentHeight equals the full screen height until Start
		// measures the real top.
		UpdateScreenSize();
		// ## //Initialize & UpdateScreenSize ##

		// ## Output the current version ##
		txtv = (TextView) findViewById(MTUtil.GetIdentifier(this, "_txtvSplashVersion", "id"));
		if (txtv != null) {
			final PackageInfo pInfo;
			
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				txtv.setText("version " + pInfo.versionName);
			} catch (PackageManager.NameNotFoundException _e) {
				_e.printStackTrace();
			}
		}
		// ## //Output the current version ##
		
        // ## Show Splash Screen s1-Animation s2-Loading ##
		if (viuaMain != null) {
	        FrameLayout flay = (FrameLayout) viuaMain.getCurrentView();
	        
	        if (flay != null) {
	        	final ImageView imgv = (ImageView) flay.getChildAt(0);
	        	Animation	    anim1;
	        	
		        // The logo fade runs only when the first child of the splash frame has a drawable;
		        // otherwise loading shows at once.
		        if (imgv != null && imgv.getDrawable() != null) {
		        	// These calls assume the animator has in and out animations set in the layout.
		        	viuaMain.getInAnimation().setDuration(1000);
		    		viuaMain.getOutAnimation().setDuration(1000);
		    		
		    		anim1 = AnimationUtils.loadAnimation(this, R.anim.mt_splash_logo);
		    		anim1.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation _anim) {
							imgv.setVisibility(View.INVISIBLE);
							
							ShowLoading();
						}
						@Override public void onAnimationRepeat(Animation _anim) {}
						@Override public void onAnimationStart(Animation _anim) {}
		    		});
		    		imgv.startAnimation(anim1);
		        } else
		        	ShowLoading();
	        }
		}
        // ## //Show Splash Screen s1-Animation s2-Loading ##
	}
	
	public void CallVoiceSearch(int _iRequestCode) {
		Intent	intn;
		
		// Voice search launches only if some activity resolves the speech action; OK results then
		// reach the current child through onActivityResult.
		if (getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() != 0) {
			intn = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			
			if (intn != null) {
				intn.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
				intn.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
				startActivityForResult(intn, _iRequestCode);
			}
		} else
			MTUtil.ShowAlert(SELF, "Voice Recognizer not present", "");
	}
	/**
	 * Always returns false; any exit happens asynchronously when the user confirms.
	 */
	public boolean CanExit() {
		MTUtil.ShowConfirmation(this, getString(MTUtil.GetIdentifier(this, "_ConfirmExit", "string")), null, null, null, new MTUtil.MTBooleanCallback() {
			@Override
			public void OnResult(boolean _bResult) {
				if (_bResult)
					Finish();
			}
		});
		
		return false;
	}
	public int ContentHeight() {
		// With a tab bar, its own content height is used instead of the value computed here.
		return btnbTab != null ? btnbTab.ContentHeight() : iContentHeight;
	}
	public void InitSettings() {}
	public boolean InitTabBar(int _idTabBar) {
		btnbTab = (MTButtonBarController) findViewById(_idTabBar);
		if (btnbTab != null)
			btnbTab.SetHeight(iContentHeight);
		
		return btnbTab != null;
	}
	public boolean IsStarted() {
		return iStartCount == 0;
	}
	public abstract void OnLoad();
	public void SaveSettings() {}
	@SuppressLint("NewApi")
	public void SetFullScreen(boolean _bFullScreen) {
		Window w = getWindow();
		
		// The mask limits the change to FLAG_FULLSCREEN, so passing false clears only that flag.
		w.setFlags(_bFullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Metrics are remeasured 100 ms later rather than at once, after the flag change.
		w.getDecorView().postDelayed(rnblUpdateScreenSize, 100);
	}
	public synchronized void Start() {
		Rect	r;
		Window	w;
		
		// Synchronized, with an IsStarted guard, so extra calls after zero neither go negative nor
		// run OnLoad twice.
		if (!IsStarted() && --iStartCount == 0) {
			r = new Rect();
			w = getWindow();
			
			w.getDecorView().getWindowVisibleDisplayFrame(r);
			
			iStatusBarHeight = r.top;
			// For example, screen height 800, visible frame top 38 and content top 88 give a title
			// bar of 50 and a content height of 712.
			iContentTop = Math.max(w.findViewById(android.R.id.content).getTop(), iStatusBarHeight);
			iContentHeight = iScreenHeight - iContentTop;
			iTitleBarHeight = iContentTop - iStatusBarHeight;
			Log.d(MT_iMain.class.getSimpleName(), "Start: Screen=" + String.valueOf(iScreenWidth) + "x" + String.valueOf(iScreenHeight) + ", StatusBarHeight=" + String.valueOf(iStatusBarHeight) + ", TitleBarHeight=" + String.valueOf(iTitleBarHeight) + ", ContentTop=" + String.valueOf(iContentTop) + ", ContentHeight=" + String.valueOf(iContentHeight));
			
			if (bClearSplash) {
				// Removes every child from the displayed one down to index 0, so the splash and
				// loading views go and later children remain.
				for (int i = viuaMain.getDisplayedChild(); i >= 0; i--)
					viuaMain.removeViewAt(i);
				
				System.gc();
			} else
				viuaMain.showNext();
			
			OnLoad();
		}
	}
	public void StartHeartBeat(int _iIntervalMSec) {
		// Starts only once; the timer thread broadcasts the heartbeat action after 1 ms and then
		// every interval until onDestroy cancels it.
		if (intnHeartBeat == null && timrHeartBeat == null) {
			// ##[ Heart Beat ]##
			intnHeartBeat = new Intent(sHeartBeatID);
			timrHeartBeat = new Timer();
			timrHeartBeat.schedule(new TimerTask() {
				@Override
				public void run() {
					sendBroadcast(intnHeartBeat);
				}
			}, 1, _iIntervalMSec);
			// ##[ //Heart Beat ]##
		}
	}
	public void StartNetworkMonitor() {
		if (intnNetworkMonitor == null)
			intnNetworkMonitor = new Intent(sNetworkMonitorID);
		
		if (rcvrNetworkMonitor == null) {
			// ##[ Network Receiver ]##
			rcvrNetworkMonitor = new BroadcastReceiver() {
				@Override
				public void onReceive(Context _cntx, Intent _intn) {
	    			Log.e(MT_iMain.class.getSimpleName(), " \nStartNetworkMonitor:rcvrNetworkMonitor:onReceive(1)");
					intnNetworkMonitor.putExtra(EXTRA_IS_CONNECTED, MTUtil.IsConnected(_cntx));
					sendBroadcast(intnNetworkMonitor);
	    			Log.e(MT_iMain.class.getSimpleName(), "StartNetworkMonitor:rcvrNetworkMonitor:onReceive(2)");
				}
			};
			registerReceiver(rcvrNetworkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			// ##[ //Network Receiver ]##
		}
	}
	public void StartOnUiThread() {
		// Lets subclass work on other threads add its Start calls to the countdown on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Start();
			}
		});
	}
	public MTButtonBarController TabBar() {
		return btnbTab;
	}
	public void UpdateScreenSize() {
		DisplayMetrics disp = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(disp);
		iScreenHeight = disp.heightPixels;
		iScreenWidth = disp.widthPixels;
		// For example, a width of 480 with density 1.5 gives 1.5, which equals the density, so the
		// scale becomes 1; a width of 720 with density 2 keeps 2.25.
		fScreenScale = iScreenWidth / 320F;
		if (disp.density == fScreenScale)
			fScreenScale = 1;
		// In full screen the whole display height is content; otherwise the top measured by Start
		// is subtracted.
		iContentHeight = iScreenHeight - (MTUtil.IsFullScreen(this) ? 0 : iContentTop);
		
		Log.e(MT_iMain.class.getSimpleName(), "UpdateScreenSize: xdpi=" + String.valueOf(disp.xdpi) + ", ydpi=" + String.valueOf(disp.ydpi) + ", widthPixels=" + String.valueOf(disp.widthPixels) + ", heightPixels=" + String.valueOf(disp.heightPixels) + ", density=" + String.valueOf(disp.density) + ", densityDpi=" + String.valueOf(disp.densityDpi) + ", scaledDensity=" + String.valueOf(disp.scaledDensity) + "\nScreenWidth=" + String.valueOf(iScreenWidth) + ", ScreenHeight=" + String.valueOf(iScreenHeight) + ", ScreenScale=" + String.valueOf(fScreenScale) + ", ContentTop=" + String.valueOf(iContentTop) + ", ContentHeight=" + String.valueOf(iContentHeight));
		if (btnbTab != null)
			btnbTab.SetHeight(iContentHeight);
	}
	
	// Helper Methods
	public static boolean IsSameBSSID() {
		// Requires sCurrentBSSID to be set, since compareTo is called on it.
		return sCurrentBSSID.compareTo(MTUtil.sWiFiBSSID) == 0;
	}
}
