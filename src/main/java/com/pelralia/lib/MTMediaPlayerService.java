/*
 * A bound Android service that owns one MediaPlayer and plays a list of URLs as music or video,
 * reporting each player event by broadcasting one reused Intent whose EXTRA_ACTION names the
 * event. A client binds, gets the service through MTMediaPlayerBinder, calls Init and
 * SetBroadcastActionID, loads items with SetPlayList, then starts one with PlayItem or Prepare.
 * onPrepared seeks to any stored position and starts playback unless the user has paused. A
 * one-second timer broadcasts the position and counts down the delay before the next item; the
 * auto-play retry countdown moves only when a caller polls CheckAutoPlayTimeout. For video, the
 * last position of up to iVideoLogCount URLs is kept in aVideoLog and written to SharedPreferences
 * on every pause and stop, so GetLastPlaybackTime can resume; Init must run first because it
 * creates that list.
 */
package com.pelralia.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MTMediaPlayerService
	extends Service
{
	/**
	 * Every broadcast sets this extra to one of the ACTION_* codes 1 to 8, and the receiver reads
	 * the other extras according to that code.
	 */
	public static final String	EXTRA_ACTION = "Action";
	public static final int		ACTION_ON_BUFFERING_UPDATE = 1;
	public static final int		ACTION_ON_COMPLETION = 2;
	public static final int		ACTION_ON_ERROR = 3;
	public static final int		ACTION_ON_INFO = 4;
	public static final int		ACTION_ON_PREPARED = 5;
	public static final int		ACTION_ON_SEEK_COMPLETE = 6;
	public static final int		ACTION_ON_VIDEO_SIZE_CHANGED = 7;
	public static final int		ACTION_UPDATE_UI = 8;
	
	public static final String	EXTRA_TITLE = "Title";
	public static final String	EXTRA_BUFFERING_PERCENT = "BufferingPercent";
	public static final String	EXTRA_DURATION = "Duration";
	public static final String	EXTRA_IS_BUFFERING = "IsBuffering";
	public static final String	EXTRA_IS_STOP = "IsStop";
	public static final String	EXTRA_ERROR_WHAT = "ErrorWhat";
	public static final String	EXTRA_ERROR_EXTRA = "ErrorExtra";
	public static final String	EXTRA_PLAYBACK_TIME = "PlaybackTime";
	public static final String	EXTRA_VIDEO_HEIGHT = "VideoHeight";
	public static final String	EXTRA_VIDEO_WIDTH = "VideoWidth";

	/**
	 * TYPE_MUSIC detaches any display and advances at completion even with repeat off; only
	 * TYPE_VIDEO keeps a video log.
	 */
	public static final int		TYPE_UNKNOWN = 0;
	public static final int		TYPE_MUSIC = 1;
	public static final int		TYPE_VIDEO = 2;

	/**
	 * TOGGLE and NO_CHANGE are commands for SetRepeatMode only; the stored mode is always OFF, ALL
	 * or ONE.
	 */
	public static final int 	REPEAT_MODE_TOGGLE = -1;
	public static final int 	REPEAT_MODE_NO_CHANGE = 0;
	public static final int 	REPEAT_MODE_OFF = 1;
	public static final int 	REPEAT_MODE_ALL = 2;
	public static final int 	REPEAT_MODE_ONE = 3;

	public static final String	PREF_VIDEO_LOG_NEXT = "MTMediaPlayerService_VideoLogNext";

	/**
	 * Each key gets a slot index appended, so slot 0 is the pair "MTMediaPlayerService_VLogUrl_0"
	 * and "MTMediaPlayerService_VLogPlaybackTime_0".
	 */
	public static final String	PREF_VIDEO_LOG_PLAYBACK_TIME = "MTMediaPlayerService_VLogPlaybackTime_";
	public static final String	PREF_VIDEO_LOG_URL = "MTMediaPlayerService_VLogUrl_";

	/**
	 * AUTO_PLAY_TIMEOUT counts calls to CheckAutoPlayTimeout, while PLAY_ITEM_INTERVAL counts
	 * ticks of the one-second timer.
	 */
	private static final int AUTO_PLAY_TIMEOUT = 10;
	private static final int PLAY_ITEM_INTERVAL = 2;

	/**
	 * Title is null for video log entries; iPlaybackTime is in milliseconds and 0 for playlist
	 * items.
	 */
	public class MTMediaPlayerItemDB {
		public String			sTitle;
		public String			sUrl;
		public int				iPlaybackTime;

		public MTMediaPlayerItemDB(String _sTitle, String _sUrl, int _iPlaybackTime) {
			sTitle = _sTitle;
			sUrl = _sUrl;
			iPlaybackTime = _iPlaybackTime;
		}
	}

	/**
	 * Returning the outer instance lets a client in the same process call the public methods
	 * directly.
	 */
	public class MTMediaPlayerBinder extends Binder {
		public MTMediaPlayerService GetService() {
			return MTMediaPlayerService.this;
		}
	}

	private final IBinder		bndrThis = new MTMediaPlayerBinder();
	private MediaPlayer			mdiaPlayer;

	/**
	 * Extras are overwritten per key but keys from earlier events stay in this Intent, so a
	 * receiver should rely only on the extras its ACTION code sets; its action stays unset until
	 * SetBroadcastActionID.
	 */
	private Intent 				intnFrontEnd;
	private WifiLock			wifiLock;

	/**
	 * Init keeps the manager and the notification only as a pair: if either argument is null, both
	 * fields end up null.
	 */
	private NotificationManager	noti_Manager;
	private PendingIntent		intn_Pending;
	private Notification		noti_Status;

	private Timer				timrUpdateUI;
	private Handler				hdlrMain;

	/**
	 * aItemList is the playlist; aVideoLog is ordered oldest first and holds at most
	 * iVideoLogCount entries.
	 */
	private List<MTMediaPlayerItemDB>	aItemList;
	private List<MTMediaPlayerItemDB>	aVideoLog;

	private int					i_NotificationID;

	private int					iType;

	/**
	 * Zero means disarmed for both counters; iPlayItemInterval above zero means an advance to
	 * another item is pending.
	 */
	private int					iAutoPlayTimeout;
	private int					iPlayItemInterval;

	private int					iCurrentIndex;
	private int					iRepeatMode;
	private int					iBufferingPercent;
	private int					iDuration;
	/**
	 * Milliseconds; besides the last sampled position it is the resume point that onPrepared seeks
	 * to.
	 */
	private int					iPlaybackTime;
	private int					iVideoHeight;
	private int					iVideoWidth;
	private int					iVideoLogCount;

	private boolean				bNotification;
	/**
	 * While true, Start does nothing and buffering updates are not broadcast; it starts true so
	 * nothing plays until a call clears it.
	 */
	private boolean				bUserPause;
	private boolean				bBuffering;

	private String				sTitle;
	private String				sUrl;

	public void onCreate() {
		intnFrontEnd = new Intent();

		aItemList = new ArrayList<MTMediaPlayerItemDB>();

		iCurrentIndex = 0;
		iRepeatMode = REPEAT_MODE_OFF;
		bUserPause = true;

		mdiaPlayer = new MediaPlayer();
		mdiaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mdiaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer _mdiaPlayer, int _iPercent) {
					if (!bUserPause) {
						// Percentages above 100 are clamped, so a report of 105 is stored and sent
						// as 100.
						iBufferingPercent = (_iPercent >= 100 ? 100 : _iPercent);
						intnFrontEnd.putExtra(EXTRA_ACTION, ACTION_ON_BUFFERING_UPDATE);
						intnFrontEnd.putExtra(EXTRA_BUFFERING_PERCENT, iBufferingPercent);
						sendBroadcast(intnFrontEnd);
					}
				}
			});
		mdiaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer _mdiaPlayer) {
					boolean lStop = true;

					iBufferingPercent = 0;
					iPlaybackTime = 0;

					// Music advances whenever HasNext holds; video advances only with repeat on,
					// where HasNext is true at any index. Instead of playing at once, the timer
					// runs PlayItem two ticks later.
					if (iType == TYPE_MUSIC || iRepeatMode != REPEAT_MODE_OFF) {
						if (HasNext()) {
							iPlayItemInterval = PLAY_ITEM_INTERVAL;
							lStop = false;
						}
					}
					if (lStop) {
						// Stop saves the log with iPlaybackTime just set to 0, so a finished
						// video's entry is removed and it will not resume mid-way.
						Stop(false);
					}
					// The notification is hidden only when playback really ends, not between
					// items.
					if (lStop && bNotification) {
						SetNotification(false);
					}

					intnFrontEnd.putExtra(EXTRA_ACTION, ACTION_ON_COMPLETION);
					intnFrontEnd.putExtra(EXTRA_IS_STOP, lStop);
					sendBroadcast(intnFrontEnd);
				}
			});
		mdiaPlayer.setOnErrorListener(new OnErrorListener() {
				public boolean onError(MediaPlayer _mdiaPlayer, int _iWhat, int _iExtra) {
					Log.e("MTMediaPlyerService", "onError: Duration=" + String.valueOf(iDuration) + ", PlaybackTime=" + String.valueOf(iPlaybackTime));
					//Activate auto play timeout on an error during playback.
					if (iDuration > 0 && iPlaybackTime > 0) {
						iAutoPlayTimeout = AUTO_PLAY_TIMEOUT;
					}

					intnFrontEnd.putExtra(EXTRA_ACTION, ACTION_ON_ERROR);
					intnFrontEnd.putExtra(EXTRA_DURATION, iDuration);
					intnFrontEnd.putExtra(EXTRA_ERROR_WHAT, _iWhat);
					intnFrontEnd.putExtra(EXTRA_ERROR_EXTRA, _iExtra);
					intnFrontEnd.putExtra(EXTRA_PLAYBACK_TIME, iPlaybackTime);
					sendBroadcast(intnFrontEnd);

					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call the completion listener.
					return true;
				}
			});
		mdiaPlayer.setOnInfoListener(new OnInfoListener() {
				public boolean onInfo(MediaPlayer _mdiaPlayer, int _iWhat, int _iExtra) {
					// Only buffering start counts as buffering; any other info code ends it.
					// Entering buffering arms the auto-play countdown unless it is already
					// running; leaving buffering cancels it.
					bBuffering = (_iWhat == MediaPlayer.MEDIA_INFO_BUFFERING_START);
					Log.e("MTMediaPlyerService", "onInfo: Buffering=" + String.valueOf(bBuffering) + ", What=" + String.valueOf(_iWhat) + ", Extra=" + String.valueOf(_iExtra));
					if (!bBuffering) {
						iAutoPlayTimeout = 0;
					} else if (iAutoPlayTimeout == 0) {
						iAutoPlayTimeout = AUTO_PLAY_TIMEOUT;
					}

					intnFrontEnd.putExtra(EXTRA_ACTION, ACTION_ON_INFO);
					intnFrontEnd.putExtra(EXTRA_IS_BUFFERING, bBuffering);
					sendBroadcast(intnFrontEnd);

					return true;
				}
			});
		mdiaPlayer.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer _mdiaPlayer) {
					// Duration in milliseconds, valid only from here on; Prepare resets it to 0.
					iDuration = _mdiaPlayer.getDuration();
					// The seek comes before Start so playback begins at the resume point, which
					// Prepare sets from its caller and Play(true) moves forward by 1000 ms.
					if (iPlaybackTime > 0) {
						SeekTo(iPlaybackTime);
					}

					intnFrontEnd.putExtra(EXTRA_ACTION, ACTION_ON_PREPARED);
					intnFrontEnd.putExtra(EXTRA_BUFFERING_PERCENT, iBufferingPercent);
					intnFrontEnd.putExtra(EXTRA_DURATION, iDuration);
					intnFrontEnd.putExtra(EXTRA_PLAYBACK_TIME, iPlaybackTime);
					intnFrontEnd.putExtra(EXTRA_TITLE, sTitle);
					sendBroadcast(intnFrontEnd);

					// Start does nothing while bUserPause is set, so preparing while paused leaves
					// the player prepared but idle.
					Start();
				}
			});
		mdiaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
				public void onSeekComplete(MediaPlayer _mdiaPlayer) {
					intnFrontEnd.putExtra(EXTRA_ACTION, ACTION_ON_SEEK_COMPLETE);
					sendBroadcast(intnFrontEnd);
				}
			});
		mdiaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
				public void onVideoSizeChanged(MediaPlayer _mdiaPlayer, int _iWidth, int _iHeight) {
					iVideoHeight = _iHeight;
					iVideoWidth = _iWidth;

					intnFrontEnd.putExtra(EXTRA_ACTION, ACTION_ON_VIDEO_SIZE_CHANGED);
					intnFrontEnd.putExtra(EXTRA_VIDEO_HEIGHT, iVideoHeight);
					intnFrontEnd.putExtra(EXTRA_VIDEO_WIDTH, iVideoWidth);
					sendBroadcast(intnFrontEnd);
				}
			});

		timrUpdateUI = new Timer();
		hdlrMain = new Handler();
		// The timer ticks first after 1 ms and then every 1000 ms. Each tick runs on the thread
		// that created the service, as the player's callbacks and the page's commands do, so the
		// player, the item list and intnFrontEnd are used from one thread; a tick still queued at
		// onDestroy does nothing. All tick counts in this class are in seconds.
		timrUpdateUI.schedule(new TimerTask() {
				@Override
				public void run() {
					hdlrMain.post(new Runnable() {
						public void run() {
							if (timrUpdateUI == null) {
								return;
							}
							// The position is sampled only during playback, so after a pause the
							// last value stays for SaveVideoLog to store.
							if (!bUserPause && mdiaPlayer.isPlaying()) {
								iPlaybackTime = mdiaPlayer.getCurrentPosition();
							}
							// Completion sets 2; the next tick makes it 1 and the one after makes
							// it 0 and calls PlayItem. Delta 0 replays the item under
							// REPEAT_MODE_ONE, delta 1 moves on and wraps.
							if (iPlayItemInterval > 0) {
								iPlayItemInterval--;
								if (iPlayItemInterval == 0) {
									PlayItem((iRepeatMode == REPEAT_MODE_ONE ? 0 : 1));
								}
							}

							// This broadcast goes out on every tick, including when nothing is
							// playing.
							intnFrontEnd.putExtra(EXTRA_ACTION, ACTION_UPDATE_UI);
							intnFrontEnd.putExtra(EXTRA_PLAYBACK_TIME, iPlaybackTime);
							sendBroadcast(intnFrontEnd);
						}
					});
				}
			}, 1L, 1000L);
	}

	@Override
	public int onStartCommand(Intent _intn, int _iFlags, int _iStartID) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent _intn) {
		return bndrThis;
	}

	/**
	 * The timer is cancelled first so no tick touches the player after release; Stop runs before
	 * release so the video log is saved.
	 */
	public void onDestroy() {
		if (timrUpdateUI != null) {
			timrUpdateUI.cancel();
			timrUpdateUI = null;
		}

		try {
			Stop(false);
			mdiaPlayer.release();
			mdiaPlayer = null;
		} catch (IllegalStateException _e) {
			_e.printStackTrace();
		}

		if (noti_Manager != null) {
			noti_Manager.cancel(i_NotificationID);
			noti_Manager = null;
		}
	}

	/**
	 * Any held lock is released first, so repeated calls with true hold at most one lock and false
	 * only releases.
	 */
	private void SetWifiLock(boolean _bOnOff) {
		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}

		if (_bOnOff) {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				// WIFI_MODE_FULL keeps Wi-Fi active while streaming; the lock is tagged with the
				// package name.
				wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, getPackageName());
				if (wifiLock != null) {
					wifiLock.acquire();
				}
			}
		}
	}

	/**
	 * Wi-Fi is locked only after start succeeds; starting an unprepared player throws
	 * IllegalStateException, which is caught.
	 */
	private void Start() {
		if (!bUserPause) {
			try {
				mdiaPlayer.start();
				SetWifiLock(true);
			} catch (IllegalStateException _e) {
				_e.printStackTrace();
			}
		}
	}

	/**
	 * Meant to be polled. Each call with an armed countdown decrements it; reaching 0 calls
	 * Play(true) and re-arms, so a stall is retried every AUTO_PLAY_TIMEOUT calls. Example: armed
	 * at 10 and still stalled, calls bring it to 9 down to 1, the tenth restarts and sets 10
	 * again. Playing before 0 disarms it. Returns whether playback was running, not buffering, at
	 * entry.
	 */
	public boolean CheckAutoPlayTimeout() {
		boolean lResult = IsPlaying();

		if (iAutoPlayTimeout > 0) {
			iAutoPlayTimeout--;
			if (iAutoPlayTimeout == 0) {
				Play(true);
				iAutoPlayTimeout = AUTO_PLAY_TIMEOUT;
			} else if (lResult) {
				iAutoPlayTimeout = 0;
			}
		}

		return lResult;
	}

	/**
	 * Video only; URLs match ignoring case and the first match wins. Returns 0 for no match or for
	 * any other type.
	 */
	public int GetLastPlaybackTime(String _sUrl) {
		int iResult = 0;
		if (iType == TYPE_VIDEO) {
			try {
				MTMediaPlayerItemDB item;
				Iterator<MTMediaPlayerItemDB> iterator = aVideoLog.iterator();
				while (iterator.hasNext()) {
					item = iterator.next();
					if (item.sUrl.compareToIgnoreCase(_sUrl) == 0) {
						iResult = item.iPlaybackTime;
						Log.e("MTMediaPlayerService", "GetLastPlaybackTime: Url=" + item.sUrl + ", PlaybackTime=" + String.valueOf(iResult));
						break;
					}
				}
			} catch (IndexOutOfBoundsException _e) {
				_e.printStackTrace();
			}
		}
		return iResult;
	}

	/**
	 * Any repeat mode counts as having a next item; otherwise the index must be below the last.
	 * With an empty list, 0 < -1 is false.
	 */
	public boolean HasNext() {
		return (iRepeatMode != MTMediaPlayerService.REPEAT_MODE_OFF || iCurrentIndex < aItemList.size() - 1);
	}

	/**
	 * Only REPEAT_MODE_ALL wraps backward; REPEAT_MODE_ONE does not.
	 */
	public boolean HasPrevious() {
		return (iRepeatMode == MTMediaPlayerService.REPEAT_MODE_ALL || iCurrentIndex > 0);
	}

	public boolean Init(int _iNotificationID, NotificationManager _notiManager, PendingIntent _intnPending, Notification _notiStatus, int _iVideoLogCount) {
		i_NotificationID = _iNotificationID;

		try {
			noti_Manager = (_notiStatus != null ? _notiManager : null);
			intn_Pending = _intnPending;
			noti_Status = (_notiManager != null ? _notiStatus : null);
			// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all;
			// DEFAULT_LIGHTS uses the default light pattern.
			if (noti_Status != null) {
				noti_Status.defaults = Notification.DEFAULT_LIGHTS;
				noti_Status.flags |= Notification.FLAG_NO_CLEAR;
			}
	
			aVideoLog = new ArrayList<MTMediaPlayerItemDB>();
			iVideoLogCount = _iVideoLogCount;
			SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			String sUrl;
			int iPlaybackTime;
			// Slots with an empty URL or zero time are skipped, so the list closes gaps: if slot 0
			// is empty and slot 1 valid, slot 1 becomes list entry 0.
			for (int i = 0; i < iVideoLogCount; i++) {
				sUrl = sp.getString(PREF_VIDEO_LOG_URL + String.valueOf(i), "");
				if (sUrl.length() > 0) {
					iPlaybackTime = sp.getInt(PREF_VIDEO_LOG_PLAYBACK_TIME + String.valueOf(i), 0);
					if (iPlaybackTime > 0) {
						aVideoLog.add(new MTMediaPlayerItemDB(null, sUrl, iPlaybackTime));
						Log.e("MTMediaPlayerService", "Init: [" + String.valueOf(i) + "] Url=" + sUrl + ", PlaybackTime=" + String.valueOf(iPlaybackTime));
					}
				}
			}
		} catch (IllegalArgumentException _e) {
			_e.printStackTrace();
		} catch (UnsupportedOperationException _e) {
			_e.printStackTrace();
		}

		return true;
	}

	public boolean IsPlaying() {
		boolean lResult = false;

		try {
			lResult = (!bBuffering && mdiaPlayer.isPlaying());
		} catch (IllegalStateException _e) {
			_e.printStackTrace();
		}

		return lResult;
	}

	/**
	 * _bUserPause decides whether later Start calls are blocked; the auto-play countdown is armed
	 * only if asked and not already running. SaveVideoLog also releases the Wi-Fi lock.
	 */
	public void Pause(boolean _bUserPause, boolean _bStartAutoPlay) {
		bUserPause = _bUserPause;
		if (_bStartAutoPlay && iAutoPlayTimeout == 0) {
			iAutoPlayTimeout = AUTO_PLAY_TIMEOUT;
		}

		try {
			mdiaPlayer.pause();
		} catch (IllegalStateException _e) {
			_e.printStackTrace();
		}

		SaveVideoLog();
	}

	/**
	 * Clears the user pause so Start and buffering broadcasts work again.
	 */
	public void Play(boolean _bRestart) {
		boolean lResult = false;

		bUserPause = false;

		try {
			// A restart, or a call while buffering, reloads sUrl 1000 ms past the last position: a
			// stall at 30000 ms resumes at 31000 after onPrepared. Stop also saves that advanced
			// position to the log.
			if (_bRestart || bBuffering) {
				iPlaybackTime += 1000;
				Stop(false);

				mdiaPlayer.setDataSource(sUrl);
				mdiaPlayer.prepareAsync();
			} else {
				Start();
			}
			lResult = true;
		} catch (IllegalArgumentException _e) {
			_e.printStackTrace();
		} catch (IllegalStateException _e) {
			_e.printStackTrace();
		} catch (IOException _e) {
			_e.printStackTrace();
		}

		// A failure is reported as ACTION_ON_ERROR with all numeric extras 0.
		if (!lResult) {
			intnFrontEnd.putExtra(EXTRA_ACTION, ACTION_ON_ERROR);
			intnFrontEnd.putExtra(EXTRA_DURATION, 0);
			intnFrontEnd.putExtra(EXTRA_ERROR_WHAT, 0);
			intnFrontEnd.putExtra(EXTRA_ERROR_EXTRA, 0);
			intnFrontEnd.putExtra(EXTRA_PLAYBACK_TIME, 0);
			sendBroadcast(intnFrontEnd);
		}
	}

	/**
	 * Only the sign of _iDelta counts and moves wrap: with 3 items, +1 from index 2 gives 0 and -1
	 * from 0 gives 2; 0 replays the current item. With an empty list get throws
	 * IndexOutOfBoundsException, which is caught.
	 */
	public void PlayItem(int _iDelta) {
		if (_iDelta != 0) {
			int iCount = aItemList.size() - 1;

			if (_iDelta > 0) {
				iCurrentIndex = (iCurrentIndex < iCount ? iCurrentIndex + 1 : 0);
			} else {
				iCurrentIndex = (iCurrentIndex > 0 ? iCurrentIndex - 1 : iCount);
			}
		}

		try {
			MTMediaPlayerItemDB item = aItemList.get(iCurrentIndex);
			if (item != null) {
				// Passing bUserPause keeps the current pause state; Prepare gets position 0 and no
				// surface, so a video keeps whatever display it had.
				Stop(bUserPause);
				Prepare(item.sUrl, item.sTitle, 0, null);
			}
		} catch (IndexOutOfBoundsException _e) {
			_e.printStackTrace();
		}
	}

	/**
	 * Prepare disarms the auto-play countdown and returns false after broadcasting ACTION_ON_ERROR
	 * if the player rejects a call.
	 */
	public boolean Prepare(String _sUrl, String _sTitle, int _iPlaybackTime, SurfaceHolder _srfh) {
		boolean lResult = false;

		iAutoPlayTimeout = 0;

		try {
			mdiaPlayer.setScreenOnWhilePlaying(false);
			// Music always detaches the display; video attaches a given surface and keeps the
			// screen on while playing.
			if (iType == TYPE_MUSIC) {
				mdiaPlayer.setDisplay(null);
			} else if (_srfh != null) {
				mdiaPlayer.setDisplay(_srfh);
				mdiaPlayer.setScreenOnWhilePlaying(true);
			}
			// Without a URL the current media is only started, as after attaching a new surface;
			// with one, an already shown notification is refreshed with the new title.
			if (_sUrl != null && _sUrl.length() > 0) {
				sUrl = _sUrl;
				sTitle = _sTitle;
				if (bNotification) {
					SetNotification(true);
				}
				iPlaybackTime = _iPlaybackTime;
				iDuration = 0;
				// reset returns the player to the idle state, the only state where setDataSource
				// is accepted.
				mdiaPlayer.reset();
				mdiaPlayer.setDataSource(sUrl);
				mdiaPlayer.prepareAsync();
			} else {
				Start();
			}
			lResult = true;
		} catch (IllegalArgumentException _e) {
			_e.printStackTrace();
		} catch (IllegalStateException _e) {
			_e.printStackTrace();
		} catch (IOException _e) {
			_e.printStackTrace();
		}

		if (!lResult) {
			intnFrontEnd.putExtra(EXTRA_ACTION, ACTION_ON_ERROR);
			intnFrontEnd.putExtra(EXTRA_DURATION, 0);
			intnFrontEnd.putExtra(EXTRA_ERROR_WHAT, 0);
			intnFrontEnd.putExtra(EXTRA_ERROR_EXTRA, 0);
			intnFrontEnd.putExtra(EXTRA_PLAYBACK_TIME, 0);
			sendBroadcast(intnFrontEnd);
		}

		return lResult;
	}

	/**
	 * Runs for every type because it also releases the Wi-Fi lock; only video with a URL touches
	 * the log.
	 */
	public void SaveVideoLog() {
		SetWifiLock(false);
		if (iType == TYPE_VIDEO && sUrl != null && sUrl.length() > 0) {
			try {
				MTMediaPlayerItemDB found = null;
				int i;
				// The search runs from the newest end; a match is updated, or removed when the
				// position is 0.
				for (i = aVideoLog.size() - 1; i >= 0; i--) {
					found = aVideoLog.get(i);
					if (found != null && found.sUrl.compareToIgnoreCase(sUrl) == 0) {
						if (iPlaybackTime > 0) {
							found.iPlaybackTime = iPlaybackTime;
						} else {
							aVideoLog.remove(i);
						}
						break;
					} else {
						found = null;
					}
				}
				// Example with iVideoLogCount 3: log A, B, C and saving D at 5000 ms reuses A's
				// entry, giving B, C, D.
				if (found == null && iPlaybackTime > 0) {
					// When the log is full, the oldest entry, slot 0, is reused and moved to the
					// end, so the list never grows past iVideoLogCount.
					if (aVideoLog.size() >= iVideoLogCount) {
						found = aVideoLog.remove(0);
						if (found != null) {
							found.sUrl = sUrl;
							found.iPlaybackTime = iPlaybackTime;
							aVideoLog.add(found);
						}
					} else {
						aVideoLog.add(new MTMediaPlayerItemDB(null, sUrl, iPlaybackTime));
					}
				}
			} catch (IllegalArgumentException _e) {
				_e.printStackTrace();
			} catch (IndexOutOfBoundsException _e) {
				_e.printStackTrace();
			} catch (UnsupportedOperationException _e) {
				_e.printStackTrace();
			}

			SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor se = sp.edit();
			String sUrl;
			int iPlaybackTime, i;
			// All slots are rewritten; past the end of the list get throws and is caught, so those
			// slots get "" and 0, which Init skips.
			for (i = 0; i < iVideoLogCount; i++) {
				sUrl = "";
				iPlaybackTime = 0;
				try {
					MTMediaPlayerItemDB item = aVideoLog.get(i);
					if (item != null) {
						sUrl = item.sUrl;
						iPlaybackTime = item.iPlaybackTime;
					}
				} catch (IndexOutOfBoundsException _e) {
					_e.printStackTrace();
				}
				se.putString(PREF_VIDEO_LOG_URL + String.valueOf(i), sUrl);
				se.putInt(PREF_VIDEO_LOG_PLAYBACK_TIME + String.valueOf(i), iPlaybackTime);
				Log.e("MTMediaPlayerService", "SaveVideoLog: [" + String.valueOf(i) + "] Url=" + sUrl + ", PlaybackTime=" + String.valueOf(iPlaybackTime));
			}
			// commit writes synchronously, so the log is on disk when this returns.
			se.commit();
		}
	}

	/**
	 * The position is stored before seeking, so it is kept even if the seek fails on an unprepared
	 * player and onPrepared seeks to it later.
	 */
	public void SeekTo(int _iTime) {
		iPlaybackTime = _iTime;
		try {
			mdiaPlayer.seekTo(iPlaybackTime);
		} catch (IllegalStateException _e) {
			_e.printStackTrace();
		}
	}

	/**
	 * Receivers must register for this action to get the broadcasts.
	 */
	public void SetBroadcastActionID(String _sActionID) {
		if (intnFrontEnd != null) {
			intnFrontEnd.setAction(_sActionID);
		}
	}

	/**
	 * The wish is stored even without a manager; Prepare and completion read it. The notification
	 * shows its ticker text as heading and sTitle as text.
	 */
	public void SetNotification(boolean _bVisible) {
		bNotification = _bVisible;
		if (noti_Manager != null) {
			if (bNotification && noti_Status != null && intn_Pending != null) {
				noti_Status.setLatestEventInfo(getApplicationContext(), noti_Status.tickerText.toString(), sTitle, intn_Pending);
				noti_Manager.notify(i_NotificationID, noti_Status);
			} else {
				noti_Manager.cancel(i_NotificationID);
			}
		}
	}

	/**
	 * Titles default to "" when _aTitle is null; when given, it is indexed in step with _aUrl.
	 * Playback does not start; it only clears the user pause.
	 */
	public void SetPlayList(int _iType, String[] _aUrl, String[] _aTitle, int _iIndex) {
		try {
			iType = _iType;
			bUserPause = false;

			iCurrentIndex = 0;
			aItemList.clear();
			for (int i = 0; i < _aUrl.length; i++) {
				MTMediaPlayerItemDB item = new MTMediaPlayerItemDB((_aTitle == null ? "" : _aTitle[i]), _aUrl[i], 0);
				if (item != null) {
					aItemList.add(item);
				}
			}

			// An out-of-range start index falls back to 0.
			iCurrentIndex = (_iIndex >= 0 && _iIndex < _aUrl.length ? _iIndex : 0);
		} catch (IllegalArgumentException _e) {
			_e.printStackTrace();
		} catch (UnsupportedOperationException _e) {
			_e.printStackTrace();
		}
	}

	/**
	 * Toggling cycles OFF, ALL, ONE, OFF; with one item or none ALL goes straight back to OFF.
	 * Returns the resulting mode.
	 */
	public int SetRepeatMode(int _iRepeatMode) {
		if (_iRepeatMode == REPEAT_MODE_TOGGLE) {
			switch (iRepeatMode) {
				case REPEAT_MODE_ONE: {
					iRepeatMode = REPEAT_MODE_OFF;
					break;
				}

				case REPEAT_MODE_ALL: {
					iRepeatMode = (aItemList.size() > 1 ? REPEAT_MODE_ONE : REPEAT_MODE_OFF);
					break;
				}

				default: {
					iRepeatMode = REPEAT_MODE_ALL;
					break;
				}
			}
		} else if (_iRepeatMode != REPEAT_MODE_NO_CHANGE) {
			iRepeatMode = _iRepeatMode;
		}

		return iRepeatMode;
	}

	/**
	 * Sets the pause flag for later Start calls and always ends with the player idle, ready for
	 * setDataSource.
	 */
	public void Stop(boolean _bUserPause) {
		bUserPause = _bUserPause;

		if (mdiaPlayer.isPlaying()) {
			try {
				mdiaPlayer.stop();
			} catch (IllegalStateException _e) {
				_e.printStackTrace();
			}
		}

		try {
			// reset runs even when nothing was playing, clearing a prepared or failed player.
			mdiaPlayer.reset();
		} catch (IllegalStateException _e) {
			_e.printStackTrace();
		}

		// Saving here also releases the Wi-Fi lock for every type.
		SaveVideoLog();

		Log.e("MTMediaPlayerService", "Stop");
	}
}
