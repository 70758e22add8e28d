/*
 * Shows a full-screen video page on a VideoView. OnResume reads the extras, hides the navigation
 * bar, shows the loading overlay and passes the address to PlayUrl, first resolving it through a
 * JSON lookup in a background task when it contains "youtube". PlayUrl may ask whether to resume,
 * Play sets the path, and onPrepared hides the overlay, seeks and starts runTick. runTick starts
 * playback after a short preload and keeps iPlaybackTime current. Completion, errors and network
 * loss end in PopPage, a forced exit or a pause, and OnPause stops playback and restores the
 * screen.
 */
package com.pelralia.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTVideoPlayer extends MT_iPage
{
	/**
	 * Navigation bar visibility saved in OnResume and put back in OnPause.
	 */
	private int iNaviBarVisibility;
	private int iPreloadTime;
	/**
	 * Last known position in milliseconds; 0 means start from the beginning and lets PlayUrl read
	 * PlaybackTime from the extras.
	 */
	private int iPlaybackTime;
	/**
	 * Set by an error before any playback; the next OnResume then leaves the page instead of
	 * loading again.
	 */
	private boolean bExternalPlayer;
	private boolean bConfirmToContinue;
	private boolean bMonitorNetwork;
	
	private Runnable runTick;
	private String sUrl;
	
	private FrameLayout flayVideo;
	private FrameLayout flayLoading;
	private VideoView vdovView;
	private MediaController ctrlMedia;

	@Override
	protected void onCreate(Bundle _bndlSavedInstanceState)
	{
		OnCreate(_bndlSavedInstanceState, 0);
		
		flayVideo = new FrameLayout(this);
		setContentView(flayVideo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		iPlaybackTime = 0;
		
		runTick = new Runnable()
		{
			@Override
			public void run()
			{
				// Timeline after onPrepared: ticks 1 to 3 only count the preload; on tick 4, if
				// the video isn't already playing, it starts and the controls are enabled, and if
				// it is playing the count stays at 3 and the check repeats each second.
				boolean b = vdovView.isPlaying();
				if (bActive)
				{
					if (iPreloadTime < 3)
					{
						++iPreloadTime;
					}
					else if (iPreloadTime == 3 && !b)
					{
						++iPreloadTime;
						vdovView.start();
						ctrlMedia.setEnabled(true);
					}
					// Rescheduled only while the page is active, so the tick stops by itself after
					// OnPause.
					vdovView.postDelayed(runTick, 1000);
				}
				if (b)
				{
					// Recorded only while playing, so after a stop or pause the last position
					// survives for seekTo in onPrepared and for the restart check in
					// OnNetworkMonitor.
					iPlaybackTime = vdovView.getCurrentPosition();
				}
			}
		};
		
		vdovView = new VideoView(this);
		ctrlMedia = new MediaController(this);
		vdovView.setMediaController(ctrlMedia);
		FrameLayout.LayoutParams layp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layp.gravity = Gravity.CENTER;
		flayVideo.addView(vdovView, layp);
		
		vdovView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer _player)
			{
				iPlaybackTime = 0;
				ctrlMedia.show();
				vdovView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						ctrl_Page.PopPage();
					}
				}, 1000);
			}
		});
		vdovView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer _player, int _iWhat, int _iExtra)
			{
				flayLoading.setVisibility(View.INVISIBLE);
				// Lost network is treated as fatal; otherwise an error after some playback shows
				// an alert, while one before any playback only sets bExternalPlayer.
				if (bMonitorNetwork && !MTUtil.IsConnected(ctrl_Page))
				{
					MTUtil.ForcedExitOnUiThread(ctrl_Page, getString(R.string._ErrorSystem), getString(R.string._ConnectionFailed));
				}
				else
				{
					ctrl_Page.PopPage();
					if (iPlaybackTime > 0)
					{
						MTUtil.ShowAlert(
								ctrl_Page,
								MTUtil.GetIdentifier(ctrl_Page, "_ErrorSystem", "string"),
								MTUtil.GetIdentifier(ctrl_Page, "_ErrorPlayingMedia", "string"));
					}
					else
					{
						bExternalPlayer = true;
					}
				}
				return true;
			}
		});
		vdovView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer _player)
			{
				flayLoading.setVisibility(View.INVISIBLE);
				if (iPlaybackTime > 0)
				{
					vdovView.seekTo(iPlaybackTime);
				}
				// Controls stay disabled until runTick starts playback, so the user can't start it
				// during the preload.
				ctrlMedia.setEnabled(false);
				iPreloadTime = 0;
				vdovView.postDelayed(runTick, 1000);
			}
		});
		
		flayLoading = new FrameLayout(this);
		// Half-transparent black overlay
		flayLoading.setBackgroundColor(0x80000000);
		// Clickable, so touches on the overlay don't reach the video and its controller.
		flayLoading.setClickable(true);
		flayLoading.setVisibility(View.INVISIBLE);
		flayVideo.addView(flayLoading, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		ProgressBar prgb = new ProgressBar(this);
		FrameLayout.LayoutParams layp1 = new FrameLayout.LayoutParams(20, 20);
		layp1.gravity = Gravity.CENTER;
		flayLoading.addView(prgb, layp1);
	}
	
	@Override
	protected void OnNetworkMonitor(Intent _intn)
	{
		if (bActive && bMonitorNetwork)
		{
			if (_intn.getBooleanExtra("IsConnected", false))
			{
				ctrlMedia.setEnabled(true);
				// On reconnection, playback resumes only if a position had already been recorded.
				if (!vdovView.isPlaying() && iPlaybackTime > 0)
				{
					vdovView.start();
				}
			}
			else
			{
				ctrlMedia.setEnabled(false);
				// Pauses rather than stops, keeping the player's state for the restart on
				// reconnection.
				Stop(true);
			}
		}
	}
	
	@Override
	public void OnPause(boolean _bKeepIndicator)
	{
		if (bActive)
		{
			Stop(false);
			if (ctrl_Page.app_Main != null)
			{
				ctrl_Page.app_Main.SetFullScreen(false);
			}
			View v = ctrl_Page.NavigationBar();
			if (v != null)
			{
				v.setVisibility(iNaviBarVisibility);
			}
			super.OnPause(_bKeepIndicator);
		}
	}
	
	@Override
	public void OnResume()
	{
		if (!bActive)
		{
			super.OnResume();
			if (bExternalPlayer)
			{
				ctrl_Page.PopPage();
			}
			else
			{
				if (bndl_Extras != null && vdovView != null)
				{
					bMonitorNetwork = bndl_Extras.getBoolean("MonitorNetwork", true);
					bConfirmToContinue = bndl_Extras.getBoolean("ConfirmToContinue", true);
					String s = bndl_Extras.getString("Url");
					if (s != null && s.length() > 0)
					{
						if (ctrl_Page.app_Main != null)
						{
							ctrl_Page.app_Main.SetFullScreen(true);
						}
						View v = ctrl_Page.NavigationBar();
						if (v != null)
						{
							iNaviBarVisibility = v.getVisibility();
							v.setVisibility(View.GONE);
						}
						flayVideo.setBackgroundColor(bndl_Extras.getInt("BackgroundColor", Color.BLACK));
						flayLoading.setVisibility(View.VISIBLE);
						if (s.contains("youtube"))
						{
							// Everything after "?v=" becomes the search text, e.g.
							// "watch?v=abc&t=1" gives "abc&t=1"; i > 0 also rejects an address
							// that starts with "?v=".
							int i = s.indexOf("?v=");
							if (i > 0)
							{
								final String u = "https://gdata.youtube.com/feeds/api/videos?alt=jsonc&max-results=1&v=2&q=" + s.substring(i + 3);
								// The address found is played in onPostExecute; with none, PlayUrl shows
								// the error and leaves the page.
								new AsyncTask<Void, Void, String>()
								{
									@Override
									protected String doInBackground(Void... _params)
									{
										// Walks data.items[0].content and returns the value under
										// "6", falling back to "1"; a missing part, or a failing
										// fallback whose JSONException is caught below, yields
										// null.
										JSONObject o = MTLoader.LoadJSON(u, null, false);
										JSONObject j1, j2, j3;
										JSONArray r;
										int i;
										try
										{
											if (o != null)
											{
												j1 = (JSONObject)o.get("data");
												if (j1 != null)
												{
													i = 0;
													r = j1.getJSONArray("items");
													if (r != null)
													{
														i = r.length();
													}
													if (i > 0)
													{
														j2 = (JSONObject)r.get(0);
														if (j2 != null)
														{
															j3 = (JSONObject)j2.get("content");
															if (j3 != null)
															{
																String s = "";
																try
																{
																	s = j3.getString("6");
																}
																catch (JSONException _e)
																{
																	_e.printStackTrace();
																}
																if (s == null || s.length() == 0)
																{
																	s = j3.getString("1");
																}
																return s;
															}
														}
													}
												}
											}
										}
										catch (JSONException _e)
										{
											_e.printStackTrace();
										}
										return null;
									}
						
									@Override
									protected void onPostExecute(String _result)
									{
										PlayUrl(_result);
									}
								}.execute();
							}
						}
						else
						{
							// Addresses other than rtsp ones are escaped first; rtsp ones pass
							// unchanged.
							if (!s.startsWith("rtsp"))
							{
								s = MTUtil.EscapeUrlString(s);
							}
							PlayUrl(s);
						}
					}
				}
				if (bMonitorNetwork)
				{
					RegisterReceiver();
				}
			}
		}
	}
	
	private void PlayUrl(String _sUrl)
	{
		if (_sUrl != null && _sUrl.length() > 0)
		{
			boolean b = true;
			sUrl = _sUrl;
			// The extras' PlaybackTime is read only on a fresh start; a position kept from earlier
			// playback takes precedence.
			if (iPlaybackTime == 0)
			{
				iPlaybackTime = bndl_Extras.getInt("PlaybackTime", 0);
				if (bConfirmToContinue && iPlaybackTime > 0)
				{
					b = false;
					AlertDialog.Builder bldr = new AlertDialog.Builder(ctrl_Page);
					bldr.setMessage(MTUtil.GetIdentifier(ctrl_Page, "_ContinuePlayingMedia", "string"));
					// No drops the saved position and plays from the start; Yes keeps
					// iPlaybackTime, so onPrepared seeks to it.
					bldr.setNegativeButton(
							MTUtil.GetIdentifier(ctrl_Page, "_No", "string"),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface _dlog, int _iButton)
								{
									iPlaybackTime = 0;
									_dlog.dismiss();
									Play();
								}
							});
					bldr.setPositiveButton(
							MTUtil.GetIdentifier(ctrl_Page, "_Yes", "string"),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface _dlog, int _iButton)
								{
									_dlog.dismiss();
									Play();
								}
							});
					bldr.show();
				}
			}
			if (b)
			{
				Play();
			}
		}
		else
		{
			// Posted with a 100 ms delay, so the alert and page change run after the current call
			// has returned rather than inside it.
			vdovView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					MTUtil.ShowAlert(
							ctrl_Page,
							MTUtil.GetIdentifier(ctrl_Page, "_ErrorSystem", "string"),
							MTUtil.GetIdentifier(ctrl_Page, "_ErrorPlayingMedia", "string"));
					ctrl_Page.PopPage();
				}
			}, 100);
		}
	}
	
	private void Play()
	{
		bExternalPlayer = false;
		vdovView.setVideoPath(sUrl);
	}

	/**
	 * Does nothing unless playing; true pauses and keeps the position, while false releases the
	 * stream through stopPlayback.
	 */
	private void Stop(boolean _bPause)
	{
		if (vdovView != null)
		{
			if (vdovView.isPlaying())
			{
				if (_bPause)
				{
					vdovView.pause();
				}
				else
				{
					vdovView.stopPlayback();
				}
			}
		}
	}
}
