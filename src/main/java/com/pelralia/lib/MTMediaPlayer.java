/*
 * A full-screen media page that drives the shared MT_iMain.MEDIA_PLAYER_SERVICE through a control
 * bar and redraws itself from the service's broadcasts. LoadData reads the launch extras, resolves
 * the chosen link and hands the play list to the service. Prepare then reaches the service's
 * Prepare, straight away for music, or for video once a new SurfaceView reports surfaceCreated.
 * OnBroadcast copies duration, playback time and buffering into fields that the seek, rewind and
 * forward handlers also change, and counts down the control bar's auto-hide. OnPause and OnResume
 * choose between stopping, playing on in the background and pausing, and bResumePlay lets a later
 * resume skip LoadData.
 */
package com.pelralia.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTMediaPlayer extends MT_iPage {

    /**
     * Keys read from bndl_Extras in LoadData. Defaults there: external player on error true,
     * confirm to continue true, monitor network true, show remaining time false, type TYPE_MUSIC,
     * rewind PLAY_REWIND_TIME, forward PLAY_FORWARD_TIME, index 0 (negatives clamp to 0).
     */
    public static final String EXTRA_CALL_EXTERNAL_PLAYER_ON_ERROR = "CallExternalPlayerOnError";
    public static final String EXTRA_CONFIRM_TO_CONTINUE = "ConfirmToContinue";
    public static final String EXTRA_CURRENT_INDEX = "CurrentIndex";
    public static final String EXTRA_MONITOR_NETWORK = "MonitorNetwork";
    public static final String EXTRA_PLAY_FORWARD_TIME = "PlayForwardTime";
    public static final String EXTRA_PLAY_REWIND_TIME = "PlayRewindTime";
    public static final String EXTRA_SHOW_REMAINING_TIME = "ShowRemainingTime";
    public static final String EXTRA_TITLE_LIST = "TitleList";
    public static final String EXTRA_TYPE = "Type";
    public static final String EXTRA_URL_LIST = "UrlList";

    /**
     * Modes taken by ToggleControlBar; TOGGLE shows the bars only when the title bar is INVISIBLE
     * and hides them otherwise.
     */
    private static final int CONTROL_BAR_MODE_HIDE = 0;
    private static final int CONTROL_BAR_MODE_SHOW = 1;
    private static final int CONTROL_BAR_MODE_TOGGLE = 2;
    /**
     * Counted in ACTION_UPDATE_UI broadcasts, not in clock time: each one takes one off
     * iControlBarTimeout, and the bars hide when it reaches 0.
     */
    private static final int CONTROL_BAR_TIMEOUT = 5;
    private static final int PLAY_FORWARD_TIME = 15000;    // 15 sec
    private static final int PLAY_REWIND_TIME = 5000;    // 5 sec

    private boolean bCallExternalPlayerOnError;
    private boolean bConfirmToContinue;
    private boolean bMonitorNetwork;
    /**
     * Set in OnResume when data loading has already begun, so LoadData does nothing and
     * PrepareService passes null link and title to the service.
     */
    private boolean bResumePlay;
    private boolean bShowRemainingTime;
    /**
     * Set only by onBackPressed and cleared in OnResume; it makes OnPause stop the service instead
     * of pausing it.
     */
    private boolean bUserBackPressed;
    /**
     * Copied from the play/pause button when the user presses it; it keeps playback paused across
     * network reconnects and page resumes.
     */
    private boolean bUserPause;
    /**
     * Written by UpdateVideoSize and read later by rnblResizeVideo, which multiplies the video's
     * pixel size by it.
     */
    private float fScale;
    private FrameLayout flayRoot;
    private FrameLayout flayTitleBar;
    private FrameLayout flayToolbar;
    private FrameLayout flayVideo;
    private SurfaceHolder.Callback hdlrSurface;
    /**
     * 0 means no auto-hide is pending; the seek bar sets 0 while being dragged so the bars stay
     * visible.
     */
    private int iControlBarTimeout;
    private int iForwardTime;
    private int iNaviBarVisibility;    // original navigation bar visibility
    private int iRewindTime;
    private int iType;
    /**
     * Percentage from 0 to 100, drawn as the time bar's secondary progress; i_Duration and
     * i_PlaybackTime below are milliseconds.
     */
    private int i_BufferingPercent;
    private int i_Duration;
    private int i_PlaybackTime;
    private int i_VideoHeight;
    private int i_VideoWidth;
    private int idRepeatAll;
    private int idRepeatNone;
    private int idRepeatOnce;
    private int idSpeakerOff;
    private int idSpeakerOn;
    private ImageView imgvAlbum;
    private Rect rectLandscape;
    private Rect rectPortrait;
    private Runnable rnblResizeVideo;
    private String sTitle;
    private String sUrl;
    private SeekBar sekbTimeBar;
    private SeekBar sekbVolume;
    private SurfaceHolder srfhVideo;
    private SurfaceView srfvVideo;
    private TextView txtvDuration;
    private TextView txtvElapse;
    private TextView txtvForward;
    private TextView txtvNext;
    private TextView txtvPrevious;
    private TextView txtvRepeat;
    private TextView txtvRewind;
    private TextView txtvSpeakerOff;
    private TextView txtvTitle;
    private TextView txtvTitleBarBlock;
    private TextView txtvToggleFullScreen;
    private TextView txtvTogglePlayPause;
    
    @SuppressLint("NewApi")
    protected void onCreate(Bundle _bndlSavedInstanceState) {
        // OnCreate in the base page inflates the player layout before any findViewById below runs.
        OnCreate(_bndlSavedInstanceState, R.layout.mt_media_player);
        
        // Hardware volume keys on this page change the music stream, the same stream the volume
        // bar and speaker button set.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        flayRoot = (FrameLayout)findViewById(R.id.flayMediaPlayer);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flayRoot.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                public void onSystemUiVisibilityChange(int _iVisibility) {
                    // When the system bars come back the control bar is shown too, so both stay in
                    // step.
                    if (_iVisibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                        ToggleControlBar(CONTROL_BAR_MODE_SHOW);
                    }
                    
                    Log.e("MTMediaPlayer", "onSystemUiVisibilityChange: " + String.valueOf(_iVisibility));
                }
            });
        }
        
        imgvAlbum = (ImageView)findViewById(R.id.imgvMediaPlayerAlbum);
        
        flayVideo = (FrameLayout)findViewById(R.id.flayMediaPlayerVideo);
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            flayVideo.setPadding(1, 1, 1, 1);
        }
        
        // Drawable ids are looked up by name once; UpdateRepeatMode and UpdateVolumeBar pick among
        // them.
        idRepeatAll = MTUtil.GetIdentifier(this, "mt_030_repeat_all", "drawable");
        idRepeatNone = MTUtil.GetIdentifier(this, "mt_030_repeat_none", "drawable");
        idRepeatOnce = MTUtil.GetIdentifier(this, "mt_030_repeat_once", "drawable");
        idSpeakerOff = MTUtil.GetIdentifier(this, "mt_030_speaker_off", "drawable");
        idSpeakerOn = MTUtil.GetIdentifier(this, "mt_030_speaker_on", "drawable");
        
        i_PlaybackTime = 0;
        
        // For video the service is prepared only from surfaceCreated, so it always gets a holder
        // whose surface exists.
        hdlrSurface = new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder _srfh, int _iFormat, int _iWidth, int _iHeight) {
            }

            public void surfaceCreated(SurfaceHolder _srfh) {
                PrepareService();
            }

            public void surfaceDestroyed(SurfaceHolder _srfh) {
            }
        };
        
        // Runs from flayVideo.postDelayed in UpdateVideoSize, applying the fScale computed there
        // to the video frame's layout size.
        rnblResizeVideo = new Runnable() {
            public void run() {
                FrameLayout.LayoutParams layp = (FrameLayout.LayoutParams)flayVideo.getLayoutParams();
                
                if (layp != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        // Before Honeycomb the frame simply takes the stored screen size and
                        // fScale is ignored.
                        layp.height = ctrl_Page.app_Main.iScreenHeight;
                        layp.width = ctrl_Page.app_Main.iScreenWidth;
                    }
                    else {
                        layp.height = (int)(i_VideoHeight * fScale);
                        layp.width = (int)(i_VideoWidth * fScale);
                    }
                    
                    flayVideo.requestLayout();
                }
            }
        };
        
        flayTitleBar = (FrameLayout)findViewById(R.id.flayMediaPlayerTitleBar);
        
        txtvTitle = (TextView)findViewById(R.id.txtvMediaPlayerTitle);
        
        txtvElapse = (TextView)findViewById(R.id.txtvMediaPlayerElapse);
        txtvElapse.setText("00:00:00");
        
        txtvDuration = (TextView)findViewById(R.id.txtvMediaPlayerDuration);
        txtvDuration.setText("00:00:00");
        
        txtvTitleBarBlock = (TextView)findViewById(R.id.txtvMediaPlayerTitleBarBlock);

        txtvToggleFullScreen = (TextView)findViewById(R.id.txtvMediaPlayerFullScreen);
        // The selected state means fill mode; UpdateVideoSize reads it in landscape to choose the
        // larger scale.
        txtvToggleFullScreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                _view.setSelected(!_view.isSelected());
                
                UpdateVideoSize();
            }
        });
        
        sekbTimeBar = (SeekBar)findViewById(R.id.sekbMediaPlayerTimeBar);
        sekbTimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar _sekb, int _iProgress, boolean _bFromUser) {
                if (_bFromUser) {
                    // 0 stops the ACTION_UPDATE_UI countdown, so the bars cannot hide while the
                    // thumb is being dragged.
                    iControlBarTimeout = 0;
                    // Preview only: with i_Duration 200000 and progress 25 this gives 50000, shown
                    // in the labels but not sent to the service until the thumb is released.
                    i_PlaybackTime = i_Duration * _iProgress / 100;    // '100' is the max progress of SeekBar view
                    
                    UpdateTimeLabels(i_PlaybackTime);
                }
            }

            public void onStartTrackingTouch(SeekBar _sekb) {
            }

            public void onStopTrackingTouch(SeekBar _sekb) {
                // Controls stay disabled until the service answers with ACTION_ON_SEEK_COMPLETE,
                // which calls UpdateControlBar(true).
                UpdateControlBar(false);
                
                MT_iMain.MEDIA_PLAYER_SERVICE.SeekTo(i_PlaybackTime);
                
                iControlBarTimeout = CONTROL_BAR_TIMEOUT;
            }
        });
         
        flayToolbar = (FrameLayout)findViewById(R.id.flayMediaPlayerToolbar);
        
        txtvPrevious = (TextView)findViewById(R.id.txtvMediaPlayerPrevious);
        txtvPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                UpdateControlBar(false);
                
                // -1 here and 1 on the next button; controls stay disabled until
                // ACTION_ON_PREPARED enables them again.
                MT_iMain.MEDIA_PLAYER_SERVICE.PlayItem(-1);
            }
        });
        
        txtvRewind = (TextView)findViewById(R.id.txtvMediaPlayerRewind);
        txtvRewind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                // Clamped at 0: from 3000 with a 5000 step the seek goes to 0, not -2000.
                i_PlaybackTime -= iRewindTime;
                
                if (i_PlaybackTime < 0) {
                    i_PlaybackTime = 0;
                }
                
                MT_iMain.MEDIA_PLAYER_SERVICE.SeekTo(i_PlaybackTime);
            }
        });
        
        txtvTogglePlayPause = (TextView)findViewById(R.id.txtvMediaPlayerPlayPause);
        txtvTogglePlayPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                // Selected means playing (Play sets it, Pause clears it), so a press while
                // selected pauses and a press while not selected plays.
                bUserPause = _view.isSelected();
                
                if (bUserPause) {
                    Pause(false);
                }
                else {
                    Play(false);
                }
            }
        });
        
        txtvForward = (TextView)findViewById(R.id.txtvMediaPlayerForward);
        txtvForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                // Clamped at the duration: from 290000 with a 15000 step in a 300000 item the seek
                // goes to 300000.
                i_PlaybackTime += iForwardTime;
                
                if (i_PlaybackTime > i_Duration) {
                    i_PlaybackTime = i_Duration;
                }
                
                MT_iMain.MEDIA_PLAYER_SERVICE.SeekTo(i_PlaybackTime);
            }
        });
        
        txtvNext = (TextView)findViewById(R.id.txtvMediaPlayerNext);
        txtvNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                UpdateControlBar(false);
                
                MT_iMain.MEDIA_PLAYER_SERVICE.PlayItem(1);
            }
        });
        
        txtvSpeakerOff = (TextView)findViewById(R.id.txtvMediaPlayerSpeakerOff);
        txtvSpeakerOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                
                if (am != null) {
                    // Sets the music stream to 0; UpdateVolumeBar then moves the bar to 0 and
                    // shows the speaker-off icon.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    
                    UpdateVolumeBar(am);
                }
            }
        });
        
        sekbVolume = (SeekBar)findViewById(R.id.sekbMediaPlayerVolume);
        sekbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar _sekb, int _iProgress, boolean _bFromUser) {
                if (_bFromUser) {
                    AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                    
                    if (am != null) {
                        // Maps the 0–100 bar onto the stream's steps: with a maximum of 15 and
                        // progress 50 the volume becomes 7.
                        int i = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * _iProgress / 100;    // '100' is the max progress of SeekBar view
                        
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                        
                        UpdateVolumeBar(am);
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar _sekb) {
            }

            public void onStopTrackingTouch(SeekBar _sekb) {
            }
        });
        
        txtvRepeat = (TextView)findViewById(R.id.txtvMediaPlayerRepeat);
        if (txtvRepeat != null) {
            // Hidden from the start; UpdateRepeatMode still sets its icon, and a missing view
            // makes it force repeat off.
            txtvRepeat.setVisibility(View.INVISIBLE);
        }
        
        // The root takes focus so key events such as the volume keys go through dispatchKeyEvent.
        flayRoot.setFocusable(true);
        flayRoot.setFocusableInTouchMode(true);
        flayRoot.requestFocus();
       
        RegisterReceiver();
        // The service can be absent here; when present it is given this page's broadcast ID before
        // any playback starts.
        if (MT_iMain.MEDIA_PLAYER_SERVICE != null) {
            MT_iMain.MEDIA_PLAYER_SERVICE.SetBroadcastActionID(sBroadcastID);
        }
    }

    /**
     * Volume up and down are consumed here: the bars are shown, the music stream moves one step
     * each way and the volume bar redraws; other keys and key-up events go to the default
     * handling.
     */
    public boolean dispatchKeyEvent(KeyEvent _evnt) {
        if (_evnt.getAction() == KeyEvent.ACTION_DOWN) {
            int i = 0;
            
            switch (_evnt.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                i = 1;
                break;
                
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                i = -1;
                break;
            }
            
            if (i != 0) {
                AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                
                if (am != null) {
                    ToggleControlBar(CONTROL_BAR_MODE_SHOW);
                    
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                    UpdateVolumeBar(am);
                    
                    return true;
                }
            }
        }
        
        return super.dispatchKeyEvent(_evnt);
    }

    /**
     * Children handle the touch first; on ACTION_DOWN a consumed touch only shows the bars while
     * an unconsumed one toggles them, and the down event is always reported as handled.
     */
    public boolean dispatchTouchEvent(MotionEvent _evnt) {
        boolean b = super.dispatchTouchEvent(_evnt);
        
        if (_evnt.getAction() == MotionEvent.ACTION_DOWN) {
            ToggleControlBar((b) ? CONTROL_BAR_MODE_SHOW : CONTROL_BAR_MODE_TOGGLE);
            b = true;
        }
        
        return b;
    }
    
    public void onBackPressed() {
        bUserBackPressed = true;
        
        // The flag set above has to be in place before the base handling runs, since OnPause reads
        // it to decide between stopping and pausing.
        super.onBackPressed();
    }
    
    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration _cnfg) {
        super.onConfigurationChanged(_cnfg);
        
        Log.e("MTMediaPlayer", " \n-----------------------\n" +
            "onConfigurationChanged: ScreenSizeDp=" + String.valueOf(_cnfg.screenWidthDp) + " x " + String.valueOf(_cnfg.screenHeightDp) +
            "\n-----------------------\n ");
        
        // The video and toolbar are re-fitted 200 ms after the change rather than during this
        // call.
        flayRoot.postDelayed(new Runnable() {
            public void run() {
                UpdateVideoSize();
            }
        }, 200);
    }
    
    /**
     * The integer "Action" extra picks the case; an action missing from this switch leaves the
     * page unchanged.
     */
    protected void OnBroadcast(Intent _intn) {
        switch (_intn.getIntExtra("Action", 0)) {
        case MTMediaPlayerService.ACTION_ON_BUFFERING_UPDATE:    // buffering update
            i_BufferingPercent = _intn.getIntExtra("BufferingPercent", 0);
            break;
        
        case MTMediaPlayerService.ACTION_ON_COMPLETION:    // completion
            if (bActive) {
                // An "IsStop" completion shows the bars and leaves the page as a back press would,
                // so OnPause then stops the service.
                if (_intn.getBooleanExtra("IsStop", false)) {
                    ToggleControlBar(CONTROL_BAR_MODE_SHOW);
                    onBackPressed();
                }
                else {
                    UpdateControlBar(false);
                }
            }
            break;
            
        case MTMediaPlayerService.ACTION_ON_ERROR:    // error
            // Both values are stored before the bActive check, so they are current even if the
            // page is not active.
            i_Duration = _intn.getIntExtra("Duration", 0);
            i_PlaybackTime = _intn.getIntExtra("PlaybackTime", 0);
            
            if (bActive) {
                // A positive duration and playback time are taken to mean playback was under way:
                // the page waits with the loading indicator and a paused button. Otherwise it
                // closes and either hands sUrl to an outside app or shows an alert.
                if ((i_Duration > 0) && (i_PlaybackTime > 0)) {
                    // playing stopped
                    Log.e("MTMediaPlayer", "OnBroadcast: ACTION_ON_ERROR: SetLoadingVisible(true)");
                    SetLoadingVisible(true);
                    txtvTogglePlayPause.setSelected(false);
                }
                else {
                    Log.e("MTMediaPlayer", "OnBroadcast: ACTION_ON_ERROR: SetLoadingVisible(false)");
                    SetLoadingVisible(false);
                    
                    if (ctrl_Page != null) {
                        ctrl_Page.PopPage();
                        
                        if (bCallExternalPlayerOnError) {
                            // The MIME type follows iType: audio for TYPE_MUSIC, video for
                            // anything else.
                            MTUtil.CallExternalApp(ctrl_Page, sUrl, ((iType == MTMediaPlayerService.TYPE_MUSIC) ? MTUtil.MIME_AUDIO : MTUtil.MIME_VIDEO), false);
                        }
                        else {
                            MTUtil.ShowAlert(page_This, MTUtil.GetIdentifier(page_This, "_ErrorSystem", "string"), MTUtil.GetIdentifier(page_This, "_ErrorPlayingMedia", "string"));
                        }
                    }
                }
            }
            break;
            
        case MTMediaPlayerService.ACTION_ON_INFO:    // info
            // While "IsBuffering" is true the loading indicator shows and the button reads as
            // paused; it is restored when the flag clears.
            boolean b = _intn.getBooleanExtra("IsBuffering", false);
            
            SetLoadingVisible(b);
            txtvTogglePlayPause.setSelected((b) ? false : true);
            break;
            
        case MTMediaPlayerService.ACTION_ON_PREPARED:    // prepared
            // A new item starts with empty buffering, and its duration, start time and title come
            // from the broadcast; a missing title becomes an empty string.
            i_BufferingPercent = 0;
            i_Duration = _intn.getIntExtra("Duration", 0);
            i_PlaybackTime = _intn.getIntExtra("PlaybackTime", 0);
            
            String s = _intn.getStringExtra("Title");
            txtvTitle.setText((s == null) ? "" : s);
            
            UpdateTimeBar();
            UpdateControlBar(true);
            
            // A fresh countdown starts after each prepare, so the bars hide after
            // CONTROL_BAR_TIMEOUT more ACTION_UPDATE_UI broadcasts.
            iControlBarTimeout = CONTROL_BAR_TIMEOUT;
            
            Log.e("MTMediaPlayer", "OnBroadcast: ACTION_ON_PREPARED: Title=" + s + ", Duration=" + String.valueOf(i_Duration));
            break;
            
        case MTMediaPlayerService.ACTION_ON_SEEK_COMPLETE:
            // Re-enables the controls that the seek bar release, the previous and next buttons, or
            // a failed prepare disabled.
            UpdateControlBar(true);
            break;
            
        case MTMediaPlayerService.ACTION_ON_VIDEO_SIZE_CHANGED:    // video size changed
            i_VideoHeight = _intn.getIntExtra("VideoHeight", 0);
            i_VideoWidth = _intn.getIntExtra("VideoWidth", 0);
            
            UpdateVideoSize();
            break;
            
        case MTMediaPlayerService.ACTION_UPDATE_UI:    // playback time update
            // The service's time is taken only when the seek bar is not held and the button reads
            // as playing, so a drag preview or a paused position is not overwritten.
            if ((!sekbTimeBar.isPressed()) && (txtvTogglePlayPause.isSelected())) {
                i_PlaybackTime = _intn.getIntExtra("PlaybackTime", 0);
            }
            UpdateTimeBar();
            
            // When this check returns true the controls are refreshed for playing.
            if (MT_iMain.MEDIA_PLAYER_SERVICE.CheckAutoPlayTimeout()) {
                UpdateControlBar(true);
            }
            
            // Counts down only from a positive value: from 5 the fifth update hides the bars, and
            // at 0 nothing changes.
            if (iControlBarTimeout > 0) {
                iControlBarTimeout--;
                
                if (iControlBarTimeout == 0) {
                    ToggleControlBar(CONTROL_BAR_MODE_HIDE);
                }
            }
            break;
        }
    }
    
    protected void OnNetworkMonitor(Intent _intn) {
        // Runs only while active and only when EXTRA_MONITOR_NETWORK was not turned off.
        if (bActive && bMonitorNetwork) {
            boolean bConnected = _intn.getBooleanExtra("IsConnected", false);
            Log.e("MTMediaPlayer", "OnNetworkMonitor: IsConnected=" + String.valueOf(bConnected));
            
            // A connection whose BSSID differs from the stored one shows the connection error and
            // returns before playback resumes.
            if (bConnected && (!MT_iMain.IsSameBSSID())) {
                MTUtil.ShowConnectionError(ctrl_Page, flayRoot, true);
                Log.e("MTMediaPlayer", "OnNetworkMonitor: BSSID ERROR");
                return;
            }
            
            UpdateControlBar(bConnected);
            
            if (bConnected) {
                // Reconnecting resumes playback only if the user had not paused; a disconnect
                // shows loading and pauses, passing the user's pause state on.
                if (!bUserPause) {
                    MT_iMain.MEDIA_PLAYER_SERVICE.Play(false);
                    Log.e("MTMediaPlayer", "OnNetworkMonitor: RESUME PLAY");
                }
            }
            else {
                SetLoadingVisible(true);
                MT_iMain.MEDIA_PLAYER_SERVICE.Pause(bUserPause, true);
                Log.e("MTMediaPlayer", "OnNetworkMonitor: PAUSE");
            }
        }
    }
    
    /**
     * Synchronized and guarded by iDataLoad, so only a call made while data is not loaded or needs
     * reloading does any work. The lookup runs on the calling thread, and all view work is posted
     * with runOnUiThread.
     */
    public synchronized void LoadData(MT_iPageController.LoadDataTask _task) {
        if ((iDataLoad == MT_iPageController.DATA_NOT_LOADED) || (iDataLoad == MT_iPageController.DATA_NEEDS_RELOAD)) {
            iDataLoad = MT_iPageController.DATA_LOADING;
            
            // On a resume the page already holds its playlist, so neither the lookup nor the UI
            // setup runs again.
            if (!bResumePlay) {
                if (MT_iMain.MEDIA_PLAYER_SERVICE != null) {
                    // The video-host lookup is a network request, so it is made here, off the UI
                    // thread, for the link that the UI work below picks.
                    JSONObject jsLookup = null;
                    
                    if (bndl_Extras != null) {
                        String[] a_s = bndl_Extras.getStringArray(EXTRA_URL_LIST);
                        int i = bndl_Extras.getInt(EXTRA_CURRENT_INDEX, 0);
                        int j;
                        
                        // A negative index is treated as 0, the same way the UI block below treats
                        // it.
                        if (i < 0) {
                            i = 0;
                        }
                        
                        // The lookup runs only for an in-range, non-null link containing "youtube"
                        // with "?v=" after its first character; the text after "?v=" is the query,
                        // so "…watch?v=abc" queries "abc".
                        if ((a_s != null) && (a_s.length > i) && (a_s[i] != null) && a_s[i].contains("youtube") && ((j = a_s[i].indexOf("?v=")) > 0)) {
                            jsLookup = MTLoader.LoadJSON("https://gdata.youtube.com/feeds/api/videos?alt=jsonc&max-results=1&v=2&q=" + a_s[i].substring(j + 3), null, false);
                        }
                    }
                    
                    // Copied to a final local so the posted Runnable can read it.
                    final JSONObject jsFound = jsLookup;
                    
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (bndl_Extras != null) {
                                bCallExternalPlayerOnError = bndl_Extras.getBoolean(EXTRA_CALL_EXTERNAL_PLAYER_ON_ERROR, true);
                                bConfirmToContinue = bndl_Extras.getBoolean(EXTRA_CONFIRM_TO_CONTINUE, true);
                                bMonitorNetwork = bndl_Extras.getBoolean(EXTRA_MONITOR_NETWORK, true);
                                bShowRemainingTime = bndl_Extras.getBoolean(EXTRA_SHOW_REMAINING_TIME, false);
                                
                                iType = bndl_Extras.getInt(EXTRA_TYPE, MTMediaPlayerService.TYPE_MUSIC);
                                
                                iRewindTime = bndl_Extras.getInt(EXTRA_PLAY_REWIND_TIME, PLAY_REWIND_TIME);
                                iForwardTime = bndl_Extras.getInt(EXTRA_PLAY_FORWARD_TIME, PLAY_FORWARD_TIME);
                                
                                int i = bndl_Extras.getInt(EXTRA_CURRENT_INDEX, 0);
                                
                                if (i < 0) {
                                    i = 0;
                                }
                                
                                // The full-screen button shows only for video started in
                                // landscape.
                                int j = View.INVISIBLE;
                                
                                if (iType == MTMediaPlayerService.TYPE_MUSIC) {
                                    imgvAlbum.setVisibility(View.VISIBLE);
                                    
                                    txtvRewind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mt_x30_rewind, 0, 0);
                                    txtvForward.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mt_x30_forward, 0, 0);
                                }
                                else {
                                    imgvAlbum.setVisibility(View.INVISIBLE);
                                    
                                    txtvRewind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mt_030_rewind30, 0, 0);
                                    txtvForward.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mt_x30_forward, 0, 0);
                                    
                                    // Landscape Orientation Only
                                    if (!MTUtil.IsPortrait(page_This)) {
                                        j = View.VISIBLE;
                                    }
                                }
                                
                                txtvToggleFullScreen.setVisibility(j);
                                
                                String[] a_sUrl = bndl_Extras.getStringArray(EXTRA_URL_LIST);
                                // An index past the end of the list, or an empty link, gives no
                                // URL, and then nothing further happens on this page.
                                String sUrl = null;
                                
                                if ((a_sUrl != null) && (a_sUrl.length > i)) {
                                    sUrl = a_sUrl[i];
                                }
                                
                                if ((sUrl != null) && (sUrl.length() > 0)) {
                                    // The screen goes full screen before the link is resolved, so
                                    // it stays that way even when resolution fails and the page
                                    // closes.
                                    InitScreen();
                                    
                                    if (sUrl.contains("youtube")) {
                                        JSONObject js;
                                        JSONArray ja;
                                        
                                        j = sUrl.indexOf("?v=");

                                        if (j > 0) {
                                            // Reads data.items[0].content and takes its "6"
                                            // string, falling back to "1" when that is missing or
                                            // empty. With no lookup result the link is played
                                            // unchanged; if "6" is missing and "1" also fails,
                                            // sUrl stays null and the error path below runs.
                                            js = jsFound;
                                            
                                            if (js != null) {
                                                try {
                                                    js = (JSONObject)js.get("data");
                                                    
                                                    if (js != null) {
                                                        ja = js.getJSONArray("items");
                                                        
                                                        if ((((ja == null)) ? 0 : ja.length()) > 0) {
                                                            js = (JSONObject)ja.get(0);
                                                            
                                                            if (js != null) {
                                                                js = (JSONObject)js.get("content");
                                                                
                                                                if (js != null) {
                                                                    try {
                                                                        sUrl = js.getString("6");
                                                                    }
                                                                    catch (JSONException _exep) {
                                                                        sUrl = null;
                                                                        _exep.printStackTrace();
                                                                    }
                                                                    
                                                                    if ((sUrl == null) || (sUrl.length() == 0)) {
                                                                        sUrl = js.getString("1");
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                catch (JSONException _exep) {
                                                    _exep.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    else if (!sUrl.startsWith("rtsp")) {
                                        sUrl = MTUtil.EscapeUrlString(sUrl);
                                    }
                                    
                                    if ((sUrl != null) && (sUrl.length() > 0)) {
                                        // Only a resolved, non-empty link is stored in the field,
                                        // where OnBroadcast's error path and GetLastPlaybackTime
                                        // read it.
                                        MTMediaPlayer.this.sUrl = sUrl;
                                        
                                        String[] a_sTitle = bndl_Extras.getStringArray(EXTRA_TITLE_LIST);
                                        String[] a_s = null;
                                        String s = null;
                                        j = (a_sTitle != null) ? a_sTitle.length : 0;
                                        
                                        // Titles are used only when the title list matches the URL
                                        // list in length and covers the index; otherwise the title
                                        // is empty and a null title list goes to the service.
                                        if ((a_sTitle != null) && (j > i) && (a_sUrl.length == j)) {
                                            s = a_sTitle[i];
                                        }
                                        
                                        if (s == null) {
                                            sTitle = "";
                                        }
                                        else {
                                            sTitle = s;
                                            a_s = a_sTitle;
                                        }
                                            
                                        txtvTitle.setText(sTitle);
                                        
                                        MT_iMain.MEDIA_PLAYER_SERVICE.SetPlayList(iType, a_sUrl, a_s, i);
                                        
                                        // j still holds the title count here, so previous and next
                                        // are shown only when more than one title was given: three
                                        // links with no titles leave both hidden.
                                        j = (j > 1) ? View.VISIBLE : View.INVISIBLE;
                                        
                                        txtvPrevious.setVisibility(j);
                                        txtvNext.setVisibility(j);
                                        
                                        // Video always runs with repeat off, and the previous/next
                                        // enabled state is refreshed from the service.
                                        if (iType == MTMediaPlayerService.TYPE_VIDEO) {
                                            MT_iMain.MEDIA_PLAYER_SERVICE.SetRepeatMode(MTMediaPlayerService.REPEAT_MODE_OFF);
                                            UpdateRepeatMode(false);
                                        }
                                        
                                        // A remembered position for this link becomes the start
                                        // time handed to Prepare.
                                        i_PlaybackTime = MT_iMain.MEDIA_PLAYER_SERVICE.GetLastPlaybackTime(MTMediaPlayer.this.sUrl);
                                        
                                        boolean b = true;
                                        
                                        // With a remembered position and confirmation on, Prepare
                                        // waits for the dialog: "No" restarts from 0, "Yes" keeps
                                        // the position, and cancelling closes the page.
                                        if (bConfirmToContinue && (i_PlaybackTime > 0) && (ctrl_Page != null)) {
                                            b = false;
                                            
                                            AlertDialog.Builder bldr = new AlertDialog.Builder(ctrl_Page);
                                            bldr.setMessage(MTUtil.GetIdentifier(page_This, "_ContinuePlayingMedia", "string"));
                                            bldr.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                public void onCancel(DialogInterface _dlog) {
                                                    ctrl_Page.PopPage();
                                                }
                                            });
                                            bldr.setNegativeButton(MTUtil.GetIdentifier(page_This, "_No", "string"), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface _dlog, int _iButton) {
                                                    i_PlaybackTime = 0;
                                                    
                                                    _dlog.dismiss();
                                                    
                                                    Prepare();
                                                }
                                            });
                                            bldr.setPositiveButton(MTUtil.GetIdentifier(page_This, "_Yes", "string"), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface _dlog, int _iButton) {
                                                    _dlog.dismiss();
                                                    
                                                    Prepare();
                                                }
                                            });
                                            bldr.show();
                                        }
                                        
                                        if (b) {
                                            Prepare();
                                        }
                                    }
                                    else {
                                        // The alert and page close are posted 100 ms later instead
                                        // of running inside this Runnable.
                                        flayRoot.postDelayed(new Runnable() {
                                            public void run() {
                                                MTUtil.ShowAlert(page_This, MTUtil.GetIdentifier(page_This, "_ErrorSystem", "string"), MTUtil.GetIdentifier(page_This, "_ErrorPlayingMedia", "string"));
                                                
                                                if (ctrl_Page != null) {
                                                    ctrl_Page.PopPage();
                                                }
                                            }
                                        }, 100);
                                    }
                                }
                            }
                        }
                    });
                }
            }
            
            // Marked loaded once the UI work has been posted, which can be before that work has
            // run.
            iDataLoad = MT_iPageController.DATA_LOADED;
        }
    }
    
    public void OnPause(boolean _bKeepIndicator) {
        if (bActive) {
            // A back press stops playback; music on a connected network keeps playing with a
            // notification while the task moves to the back; any other case pauses.
            if (bUserBackPressed) {
                MT_iMain.MEDIA_PLAYER_SERVICE.Stop(true);
                Log.e("MTMediaPlayer", "OnPause: STOP");
            }
            else if (MTUtil.IsConnected(ctrl_Page) && (iType == MTMediaPlayerService.TYPE_MUSIC)) {
                MT_iMain.MEDIA_PLAYER_SERVICE.SetNotification(true);
                moveTaskToBack(true);
                Log.e("MTMediaPlayer", "OnPause: CONTINUE MUSIC");
            }
            else {
                Pause(false);
                Log.e("MTMediaPlayer", "OnPause: PAUSE");
            }
            
            if (ctrl_Page != null) {
                // Restores the page controller's loading look, turns off full screen and gives the
                // navigation bar back the visibility saved in InitScreen.
                ctrl_Page.SetLoadingParams(getString(R.string._Loading), R.drawable.mt_rect_80black_noframe_r10, true);
                
                if (ctrl_Page.app_Main != null) {
                    ctrl_Page.app_Main.SetFullScreen(false);
                }
                
                View v = ctrl_Page.NavigationBar();
                
                if (v != null) {
                    v.setVisibility(iNaviBarVisibility);
                }
            }
            
            super.OnPause(_bKeepIndicator);
        }
    }
    
    public void OnResume() {
        if (!bActive) {
            // Music playing in the background had its notification turned on in OnPause; returning
            // turns it off.
            if (iType == MTMediaPlayerService.TYPE_MUSIC) {
                MT_iMain.MEDIA_PLAYER_SERVICE.SetNotification(false);
            }
            
            if (ctrl_Page != null) {
                ctrl_Page.SetLoadingParams("", 0, true);
            }
            
            SetLoadingVisible(true);
            
            ToggleControlBar(CONTROL_BAR_MODE_SHOW);
            UpdateVolumeBar(null);
            UpdateRepeatMode(false);
            
            bUserBackPressed = false;
            // Any load state other than DATA_NOT_LOADED counts as a resume, because LoadData sets
            // its own state on the first load.
            bResumePlay = (iDataLoad != MT_iPageController.DATA_NOT_LOADED) ? true : false;
            
            if (bResumePlay) {
                InitScreen();
                
                // A user pause is kept: the controls are enabled without preparing. Otherwise the
                // current item is prepared again at i_PlaybackTime.
                if (bUserPause) {
                    UpdateControlBar(true);
                }
                else {
                    Prepare();
                }
            }
            
            super.OnResume();
        }
    }
    
    /**
     * Saves the navigation bar's visibility for OnPause to restore, hides it, goes full screen,
     * and leaves the controls disabled until a prepare succeeds.
     */
    private void InitScreen() {
        if (ctrl_Page != null) {
            View v = ctrl_Page.NavigationBar();
            
            if (v != null) {
                iNaviBarVisibility = v.getVisibility();
                v.setVisibility(View.GONE);
            }
            
            if (ctrl_Page.app_Main != null) {
                ctrl_Page.app_Main.SetFullScreen(true);
            }
        }
        
        UpdateControlBar(false);
        UpdateToolbarPosition();
    }
    
    /**
     * The service is told whether the pause came from the user, either through the back key or the
     * button.
     */
    private void Pause(boolean _bStartAutoPlay) {
        txtvTogglePlayPause.setSelected(false);
        MT_iMain.MEDIA_PLAYER_SERVICE.Pause(bUserBackPressed || bUserPause, _bStartAutoPlay);
    }
    
    private void Play(boolean _bRestart) {
        txtvTogglePlayPause.setSelected(true);
        MT_iMain.MEDIA_PLAYER_SERVICE.Play(_bRestart);
    }
    
    /**
     * Music needs no surface and prepares at once. Video drops any previous SurfaceView, adds a
     * new full-size one and waits for surfaceCreated to call PrepareService.
     */
    private void Prepare() {
        if (iType == MTMediaPlayerService.TYPE_MUSIC) {
            srfvVideo = null;
            srfhVideo = null;
            
            PrepareService();
        }
        else {
            if (srfvVideo != null) {
                flayVideo.removeAllViews();
                
                srfvVideo = null;
                srfhVideo = null;
            }
            
            srfvVideo = new SurfaceView(this);
            flayVideo.addView(srfvVideo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            
            srfhVideo = srfvVideo.getHolder();
            srfhVideo.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            srfhVideo.addCallback(hdlrSurface);
        }
    }
    
    /**
     * On resume the service gets null link and title, and the controls are enabled only when its
     * Prepare returns true; a first play sends the resolved link and title.
     */
    private void PrepareService() {
        if (bResumePlay) {
            UpdateVideoSize();
            
            if (MT_iMain.MEDIA_PLAYER_SERVICE.Prepare(null, null, i_PlaybackTime, srfhVideo)) {
                UpdateControlBar(true);
            }
        }
        else {
            MT_iMain.MEDIA_PLAYER_SERVICE.Prepare(sUrl, sTitle, i_PlaybackTime, srfhVideo);
        }
    }
    
    private void SetLoadingVisible(boolean _bVisible) {
        if (ctrl_Page != null) {
            ctrl_Page.SetLoadingVisible(_bVisible, false);
        }
    }
    
    /**
     * Each show restarts the countdown at CONTROL_BAR_TIMEOUT; the system navigation bar follows
     * the same show or hide state.
     */
    private void ToggleControlBar(int _iMode) {
        boolean bShow;
        
        switch (_iMode) {
        case CONTROL_BAR_MODE_HIDE:
            bShow = false;
            break;
            
        case CONTROL_BAR_MODE_SHOW:
            bShow = true;
            break;
            
        default:    // CONTROL_BAR_MODE_TOGGLE
            bShow = (flayTitleBar.getVisibility() == View.INVISIBLE) ? true : false;
        }
        
        if (bShow) {
            flayTitleBar.setVisibility(View.VISIBLE);
            flayToolbar.setVisibility(View.VISIBLE);
            
            iControlBarTimeout = CONTROL_BAR_TIMEOUT;
        }
        else {
            flayTitleBar.setVisibility(View.INVISIBLE);
            flayToolbar.setVisibility(View.INVISIBLE);
        }
        
        MTUtil.SetNavigationBar(page_This, bShow);
    }
    
    /**
     * true enables the seek, rewind, forward and play controls and hides the loading indicator and
     * title-bar block; previous and next then follow the service's HasPrevious and HasNext. false
     * disables all of them.
     */
    private void UpdateControlBar(boolean _bPlay) {
        if (_bPlay) {
            SetLoadingVisible(false);
            
            txtvPrevious.setEnabled(MT_iMain.MEDIA_PLAYER_SERVICE.HasPrevious());
            txtvNext.setEnabled(MT_iMain.MEDIA_PLAYER_SERVICE.HasNext());
        }
        else {
            txtvPrevious.setEnabled(false);
            txtvNext.setEnabled(false);
        }
        
        if (txtvTitleBarBlock != null) {
            txtvTitleBarBlock.setVisibility((_bPlay) ? View.INVISIBLE : View.VISIBLE);
        }
        
        sekbTimeBar.setEnabled(_bPlay);
        txtvRewind.setEnabled(_bPlay);
        txtvForward.setEnabled(_bPlay);
        txtvTogglePlayPause.setEnabled(_bPlay);
        // The button reads as playing only when enabled and not paused by the user.
        txtvTogglePlayPause.setSelected((_bPlay && (!bUserPause)) ? true : false);
    }
    
    /**
     * With no repeat view the service is forced to repeat off; otherwise the mode is read, or
     * toggled when asked, and its icon drawn. Either way previous and next are refreshed from the
     * service.
     */
    private void UpdateRepeatMode(boolean _bToggle) {
        if (txtvRepeat == null) {
            MT_iMain.MEDIA_PLAYER_SERVICE.SetRepeatMode(MTMediaPlayerService.REPEAT_MODE_OFF);
        }
        else {
            int i;
            
            // -1 toggles the repeat mode, 0 only reads it
            switch (MT_iMain.MEDIA_PLAYER_SERVICE.SetRepeatMode(_bToggle ? MTMediaPlayerService.REPEAT_MODE_TOGGLE : MTMediaPlayerService.REPEAT_MODE_NO_CHANGE)) {
            case MTMediaPlayerService.REPEAT_MODE_ALL:
                i = idRepeatAll;
                break;
    
            case MTMediaPlayerService.REPEAT_MODE_ONE:
                i = idRepeatOnce;
                break;
    
            default:
                i = idRepeatNone;
            }
            
            txtvRepeat.setCompoundDrawablesWithIntrinsicBounds(0, i, 0, 0);
        }
        
        txtvPrevious.setEnabled(MT_iMain.MEDIA_PLAYER_SERVICE.HasPrevious());
        txtvNext.setEnabled(MT_iMain.MEDIA_PLAYER_SERVICE.HasNext());
    }
    
    private void UpdateTimeBar() {
        try {
            // With i_Duration 200000 the divisor is 2000, so 50000 gives progress 25. A duration
            // below 100 ms, including 0, makes the divisor 0; the exception is caught and neither
            // the bar nor the labels change.
            sekbTimeBar.setProgress(i_PlaybackTime / (i_Duration / 100));    // '100' is the max progress of SeekBar view
            sekbTimeBar.setSecondaryProgress(i_BufferingPercent);
            
            UpdateTimeLabels(i_PlaybackTime);
        }
        catch (ArithmeticException _e) {
            _e.printStackTrace();
        }
    }
    
    private void UpdateTimeLabels(int _iTime) {
        txtvElapse.setText(MTUtil.MSecToString(_iTime, "HH:mm:ss", null));
        // With remaining time on, a 300000 duration at 120000 shows 00:03:00; otherwise it shows
        // the full duration.
        txtvDuration.setText(MTUtil.MSecToString(i_Duration - ((bShowRemainingTime) ? _iTime : 0), "HH:mm:ss", null));
    }
    
    /**
     * Portrait uses a 300 width with a 10 bottom margin; landscape uses 360, with a 30 margin
     * before Ice Cream Sandwich and 10 after.
     */
    private void UpdateToolbarPosition() {
        FrameLayout.LayoutParams layp = (FrameLayout.LayoutParams)flayToolbar.getLayoutParams();
        
        if (layp != null) {
            if (MTUtil.IsPortrait(this)) {
                layp.bottomMargin = 10;
                layp.width = 300;
            }
            else {
                layp.bottomMargin = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? 30 : 10;
                layp.width = 360;
            }
            
            flayToolbar.requestLayout();
        }
    }
    
    /**
     * Works only when a video surface exists. Each axis scale is screen size over video size:
     * portrait and normal landscape take the smaller so the whole picture fits, and landscape fill
     * mode takes the larger.
     */
    private void UpdateVideoSize() {
        if ((ctrl_Page != null) && (ctrl_Page.app_Main != null)) {
            if (srfvVideo != null) {
                // Example: a 1920x1080 landscape screen with a 640x480 video gives 3.0 and 2.25,
                // so normal mode sizes the frame to 1440x1080 and fill mode to 1920x1440.
                float fWidth = (float)ctrl_Page.app_Main.iScreenWidth / i_VideoWidth;
                float fHeight = (float)ctrl_Page.app_Main.iScreenHeight / i_VideoHeight;
                
                Log.e("MTMediaPlayer", " \n----------------\n" +
                    "UpdateVideoSize: ScreenWidth=" + String.valueOf(ctrl_Page.app_Main.iScreenWidth) +
                    ", ScreenHeight=" + String.valueOf(ctrl_Page.app_Main.iScreenHeight) +
                    "\n----------------\n ");
                
                if (MTUtil.IsPortrait(this)) {
                    txtvToggleFullScreen.setVisibility(View.INVISIBLE);
                    
                    // 螢幕旋轉或改變解析度後，取較小值
                    fScale = (fHeight > fWidth) ? fWidth : fHeight;
                }
                else {
                    txtvToggleFullScreen.setVisibility(View.VISIBLE);
                    
                    if (txtvToggleFullScreen.isSelected()) {
                        // 全螢幕模式：取較大值
                        fScale = (fHeight < fWidth) ? fWidth : fHeight;
                    }
                    else {
                        // 一般模式：取較小值
                        fScale = (fHeight > fWidth) ? fWidth : fHeight;
                    }
                }
                
                // The layout change is posted 100 ms later through rnblResizeVideo rather than
                // applied now.
                flayVideo.postDelayed(rnblResizeVideo, 100);
            }
        }
        
        // The toolbar is repositioned even when there is no video surface, so music pages also
        // follow rotation.
        UpdateToolbarPosition();
    }
    
    /**
     * A null manager is fetched here, so callers without one can pass null, as OnResume does.
     */
    private void UpdateVolumeBar(AudioManager _mngrAudio) {
        if (_mngrAudio == null) {
            _mngrAudio = (AudioManager)getSystemService(AUDIO_SERVICE);
        }
        
        if (_mngrAudio != null) {
            int i = _mngrAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
            
            // Maps the stream's steps onto the 0–100 bar: volume 7 of 15 gives 46, and any volume
            // above 0 shows the speaker-on icon.
            sekbVolume.setProgress(i * 100 / _mngrAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));    // '100' is the max progress of SeekBar view
            txtvSpeakerOff.setCompoundDrawablesWithIntrinsicBounds(0, (i > 0) ? idSpeakerOn : idSpeakerOff, 0, 0);
        }
    }
}
