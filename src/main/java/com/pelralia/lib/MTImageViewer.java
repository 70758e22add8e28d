/*
 * Shows a list of images full screen, one at a time. OnResume reads the URLs, titles, start index,
 * local-file flag and share text from the page extras. It then hides the navigation bar and loads
 * the current item through ShowItem. The previous and next listeners move iCurrentIndex within the
 * array bounds and call ShowItem again. A touch toggles the title bar and toolbar, and OnHeartBeat
 * counts down CONTROL_BAR_TIMEOUT ticks before hiding them. An action popup sends the current
 * image to an installed app through an ACTION_SEND intent, and OnPause restores full-screen and
 * navigation bar state.
 */
package com.pelralia.lib;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class MTImageViewer extends MT_iPage {
	/**
	 * These action codes are the popup command values and also the startActivityForResult request
	 * codes; the popup callback maps only codes 3 to 5 to an app keyword.
	 */
	private static final int	ACTION_DELETE					= 1;
	private static final int	ACTION_DOWNLOAD					= 2;
	private static final int	ACTION_FACEBOOK					= 3;
	private static final int	ACTION_MAIL						= 4;
	private static final int	ACTION_TWITTER					= 5;
	private static final int	ACTION_UPLOAD					= 6;
	/**
	 * Counted in OnHeartBeat calls, not seconds; each showing of the bars resets the countdown to
	 * this value.
	 */
	private static final int	CONTROL_BAR_TIMEOUT				= 5;
	/**
	 * Keys for the values OnResume reads from bndl_Extras each time the page becomes active.
	 */
	public static final String	EXTRA_CURRENT_INDEX				= "CurrentIndex";
	public static final String	EXTRA_LOCAL_FILE				= "LocalFile";
	public static final String	EXTRA_SHARE_MESSAGE				= "ShareMessage";
	public static final String	EXTRA_TITLE_LIST				= "TitleList";
	public static final String	EXTRA_URL_LIST					= ""
																		+ "UrlList";
	private FrameLayout			flayRoot;
	private FrameLayout			flayTitleBar, flayToolbar;
	private TextView			txtvAction;
	private TextView			txtvNumber;
	private TextView			txtvNext;
	private TextView			txtvPrevious;
	private TextView			txtvTitle;
	private TextView			txtvTogglePlayPause;
	private View.OnClickListener	hdlrNext;
	private View.OnClickListener	hdlrPrevious;
	private MTImageView			mtImageView;
	private MTPopup				popuAction;
	private String[]			aTitle, aUrl;
	private boolean				bLocal, bUserBackPressed;
	/**
	 * Heartbeat ticks left before the bars auto-hide; 0 means no hide is pending.
	 */
	private int					iControlBarTimeout;
	/**
	 * iNaviBarVisibility holds the visibility the navigation bar had before InitScreen hid it, so
	 * OnPause can put it back.
	 */
	private int					iCurrentIndex, iNaviBarVisibility;
	private String				sShareMessage, sTitle, sUrl;

	private void InitContentView() {
		//---------------------------------------------------------------------
		// Initializes root layout.
		//---------------------------------------------------------------------
		this.flayRoot = (FrameLayout) this.findViewById(MTUtil.GetIdentifier(
				this, "flayImageViewer", "id"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.flayRoot
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(
								final int _iVisibility) {
							// When the system bars come back (visibility flag equals
							// SYSTEM_UI_FLAG_VISIBLE), the page's own bars are shown too and their
							// timer restarts.
							if (_iVisibility == View.SYSTEM_UI_FLAG_VISIBLE) {
								ToggleControlBar(true);
							}
							Log.e("MTImageViewer",
									"onSystemUiVisibilityChange: "
											+ String.valueOf(_iVisibility));
						}
					});
		}
		//---------------------------------------------------------------------
		// Adds image view.
		//---------------------------------------------------------------------
		this.mtImageView = new MTImageView(this.page_This,
				ImageView.ScaleType.FIT_CENTER, this.ctrl_Page.app_Main.iScreenWidth,
				this.ctrl_Page.app_Main.iScreenHeight, true);
		// Index 0 puts the image beneath the layout's title bar and toolbar, because FrameLayout
		// draws later children on top.
		this.flayRoot.addView(this.mtImageView, 0);
		//---------------------------------------------------------------------
		// Initializes title-bar.
		//---------------------------------------------------------------------
		this.flayTitleBar = (FrameLayout) this.findViewById(MTUtil
				.GetIdentifier(this, "flayImageViewerTitleBar", "id"));
		this.txtvTitle = (TextView) this.findViewById(MTUtil.GetIdentifier(
				this, "txtvImageViewerTitle", "id"));
		this.txtvAction = (TextView) this.findViewById(MTUtil.GetIdentifier(
				this, "txtvImageViewerAction", "id"));
		this.txtvAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View _view) {
				// The listener reads popuAction at click time, so popuAction can be assigned later
				// in onCreate, after InitContentView.
				MTImageViewer.this.popuAction.Show(null, 200);
			}
		});
		this.txtvNumber = (TextView) this.findViewById(MTUtil.GetIdentifier(
				this, "txtvImageViewerNumber", "id"));
		//---------------------------------------------------------------------
		// Initializes toolbar.
		//---------------------------------------------------------------------
		this.flayToolbar = (FrameLayout) this.findViewById(MTUtil
				.GetIdentifier(this, "flayImageViewerToolbar", "id"));
		this.txtvPrevious = (TextView) this.findViewById(MTUtil.GetIdentifier(
				this, "txtvImageViewerPrevious", "id"));
		// hdlrPrevious and hdlrNext must already exist here; onCreate builds them before calling
		// InitContentView, or these buttons would get null listeners.
		this.txtvPrevious.setOnClickListener(this.hdlrPrevious);
		this.txtvNext = (TextView) this.findViewById(MTUtil.GetIdentifier(
				this, "txtvImageViewerNext", "id"));
		this.txtvNext.setOnClickListener(this.hdlrNext);
		//---------------------------------------------------------------------
		// Finalizes user-interface.
		//---------------------------------------------------------------------
		this.flayRoot.setFocusable(true);
		this.flayRoot.setFocusableInTouchMode(true);
		// The root view is made focusable and takes focus so that key events reach this page.
		this.flayRoot.requestFocus();
	}

	private void InitScreen() {
		if (this.ctrl_Page != null) {
			if (this.ctrl_Page.app_Main != null) {
				this.ctrl_Page.app_Main.SetFullScreen(true);
			}
			final View view = this.ctrl_Page.NavigationBar();
			if (view != null) {
				// The visibility is saved before hiding so OnPause can restore it exactly, whether
				// it was VISIBLE, INVISIBLE or GONE.
				this.iNaviBarVisibility = view.getVisibility();
				view.setVisibility(View.GONE);
			}
		}
	}

	private void ShowItem() {
		// An out-of-range index, or a null or empty URL, leaves the screen unchanged; with 3 URLs,
		// index 3 loads nothing.
		if (this.iCurrentIndex >= 0 && this.iCurrentIndex < this.aUrl.length) {
			String sUrl = this.aUrl[this.iCurrentIndex];
			if (sUrl != null && sUrl.length() > 0 && this.ctrl_Page != null
					&& this.ctrl_Page.app_Main != null) {
				this.txtvTitle.setText(this.aTitle[this.iCurrentIndex]);
				// The counter is one-based: index 0 of 5 URLs shows "1 / 5".
				this.txtvNumber
						.setText(new StringBuilder(
								String.valueOf(this.iCurrentIndex + 1))
								.append(" / ")
								.append(String.valueOf(this.aUrl.length))
								.toString());
				sUrl = MTUtil.EscapeUrlString(sUrl);
				// The flag argument is true only when the escaped string starts with '/', as an
				// absolute path does.
				this.mtImageView.LoadUrl(null, sUrl, 0, 0L, sUrl.indexOf('/') == 0, null);
			}
		}
	}

	private void ToggleControlBar(final boolean _bVisible) {
		// Passing true always shows the bars. Passing false flips them: bars that are INVISIBLE
		// become visible, and visible bars become hidden.
		final boolean bVisible = _bVisible
				|| this.flayTitleBar.getVisibility() == View.INVISIBLE;
		if (bVisible) {
			this.flayTitleBar.setVisibility(View.VISIBLE);
			this.flayToolbar.setVisibility(View.VISIBLE);
			this.iControlBarTimeout = CONTROL_BAR_TIMEOUT;
		} else {
			this.flayTitleBar.setVisibility(View.INVISIBLE);
			this.flayToolbar.setVisibility(View.INVISIBLE);
		}
		// The system navigation bar follows the same shown or hidden state as the page's bars.
		MTUtil.SetNavigationBar(this.page_This, bVisible);
		Log.e("MTImageViewer",
				"ToggleControlBar=" + String.valueOf(bVisible));
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent _evnt) {
		// Children get the event first. If one consumed the touch (a button, for example), the
		// bars are forced visible; otherwise the tap flips them. Only ACTION_DOWN acts, so each
		// gesture toggles once, and returning true marks every event as handled.
		final boolean bSuper = super.dispatchTouchEvent(_evnt);
		if (_evnt.getAction() == MotionEvent.ACTION_DOWN) {
			ToggleControlBar(bSuper);
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(final Configuration _config) {
		super.onConfigurationChanged(_config);
	}

	@Override
	protected void onCreate(final Bundle _bndlSavedInstanceState) {
		//---------------------------------------------------------------------
		// Initializes parent and layout.
		//---------------------------------------------------------------------
		OnCreate(_bndlSavedInstanceState,
				MTUtil.GetIdentifier(this, "mt_file_viewer", "layout"));
		//---------------------------------------------------------------------
		// Declare internal callback.
		//---------------------------------------------------------------------
		this.hdlrNext = new View.OnClickListener() {
			@Override
			public void onClick(final View _view) {
				Log.e("MTImageViewer", "hdlrNext...1: iCurrentIndex=" + String.valueOf(iCurrentIndex));
				// There is no wrap-around: with 4 URLs, index 3 stays put and nothing reloads.
				if (iCurrentIndex < aUrl.length - 1) {
					iCurrentIndex++;
					Log.e("MTImageViewer", "hdlrNext...2: iCurrentIndex=" + String.valueOf(iCurrentIndex));
					ShowItem();
				}
			}
		};
		this.hdlrPrevious = new View.OnClickListener() {
			@Override
			public void onClick(final View _view) {
				Log.e("MTImageViewer", "hdlrPrevious...1: iCurrentIndex=" + String.valueOf(iCurrentIndex));
				// At index 0 a tap on previous does nothing.
				if (iCurrentIndex > 0) {
					iCurrentIndex--;
					Log.e("MTImageViewer", "hdlrPrevious...2: iCurrentIndex=" + String.valueOf(iCurrentIndex));
					ShowItem();
				}
			}
		};
		//---------------------------------------------------------------------
		// Register actions.
		//---------------------------------------------------------------------
		InitContentView();
		RegisterReceiver();
		//---------------------------------------------------------------------
		// Initialize transmit media.
		//---------------------------------------------------------------------
		this.popuAction = new MTPopup(this.ctrl_Page, null,
				new MTPopup.MTPopupCallback() {
					@Override
					public void OnResult(final int _iIndex, final int _iCommand) {
						String sPackage = null;
						// Each share command maps to a lowercase keyword that is matched against
						// installed app names; any other command leaves sPackage null, and the
						// callback then does nothing.
						switch (_iCommand) {
							case ACTION_FACEBOOK:
								sPackage = "facebook";
								break;
							case ACTION_MAIL:
								sPackage = "gmail";
								break;
							case ACTION_TWITTER:
								sPackage = "twitter";
								break;
						}
						if (sPackage != null && iCurrentIndex >= 0 && iCurrentIndex < aUrl.length) {
							boolean bDone = false;
							try {
								final Intent intn = new Intent(Intent.ACTION_SEND);
								intn.setType("image/*");
								// This lists every activity that accepts an image ACTION_SEND. The
								// same intent is later pinned to one package with setPackage.
								final List<ResolveInfo> a = getPackageManager().queryIntentActivities(intn, 0);
								if (a != null && !a.isEmpty()) {
									final String sUrl = aUrl[iCurrentIndex];
									Uri uri = null;
									File file;
									// In local mode the URL string is used directly as a file
									// path. In remote mode the bitmap currently held by
									// mtImageView is written to a file first.
									if (bLocal) {
										file = new File(sUrl);
									} else {
										file = MTUtil.WriteBitmapToFile(mtImageView.mtBitmap.BitmapData(), null, sUrl, true);
									}
									if (file != null) {
										uri = Uri.fromFile(file);
									}
									if (uri != null) {
										for (ResolveInfo ri : a) {
											// The match is a case-insensitive substring test on
											// either the package name or the activity class name,
											// and the first match wins. For example, the keyword
											// "gmail" matches any package whose name contains it.
											if (ri.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains(sPackage)
													|| ri.activityInfo.name.toLowerCase(Locale.getDefault()).contains(sPackage)) {
												intn.setPackage(ri.activityInfo.packageName);
												intn.putExtra(Intent.EXTRA_STREAM, uri);
												intn.putExtra(Intent.EXTRA_TEXT, sShareMessage);
												// _iCommand is passed as the request code, so
												// onActivityResult receives it back.
												startActivityForResult(intn, _iCommand);
												bDone = true;
												break;
											}
										}
									}
								}
							} catch (ActivityNotFoundException _e) {
								_e.printStackTrace();
							} catch (SecurityException _e) {
								_e.printStackTrace();
							}
							// Every path that fails reaches this single alert: no image-share
							// apps, no file, no matching app, or a caught exception.
							if (!bDone) {
								MTUtil.ShowAlert(ctrl_Page, MTUtil.GetString(page_This, "_ErrorSystem"),
										MTUtil.GetString(page_This, "_ErrorNoSupportedApp"));
							}
						}
					}

				});
		List<Object> a = new ArrayList<Object>();
		a.add(this.popuAction.new MTPopupDB(MTUtil.GetIdentifier(this, "_Mail", "string"),
				MTUtil.GetIdentifier(this, "mt_032_mail_white", "drawable"), ACTION_MAIL));
		a.add(this.popuAction.new MTPopupDB(MTUtil.GetIdentifier(this, "_Facebook", "string"),
				MTUtil.GetIdentifier(this, "mt_032_facebook_white", "drawable"), ACTION_FACEBOOK));
		a.add(this.popuAction.new MTPopupDB(MTUtil.GetIdentifier(this, "_Twitter", "string"),
				MTUtil.GetIdentifier(this, "mt_032_twitter_white", "drawable"), ACTION_TWITTER));
		// Each entry pairs a label string, an icon and the command value that the popup passes
		// back as _iCommand.
		this.popuAction.SetContent(null, a);
	}

	@Override
	protected void onActivityResult(final int _iRequestCode, final int _iResultCode, final Intent _data) {
		if (_iResultCode == RESULT_OK) {
			switch (_iRequestCode) {
			}
		}
		Log.d("MTImageViewer", "onActivityResult: RequestCode=" + String.valueOf(_iRequestCode) + ", Data=" + String.valueOf(_data));
	}

	@Override
	public void onBackPressed() {
		this.bUserBackPressed = true;
		super.onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent _evnt) {
		return super.dispatchKeyEvent(_evnt);
	}

	@Override
	protected void OnHeartBeat(final Intent _intn) {
		// The count only decreases while it is positive. Starting from 5, the fifth tick reaches 0
		// and hides the bars once; later ticks do nothing until the bars are shown again.
		if (this.iControlBarTimeout > 0 && --this.iControlBarTimeout == 0) {
			ToggleControlBar(false);
		}
	}

	@Override
	public synchronized void LoadData(final MT_iPageController.LoadDataTask _task) {
		// Nothing is fetched here, because the data comes from the extras in OnResume. A
		// not-loaded or needs-reload state moves straight to DATA_LOADED, and any other state is
		// left unchanged.
		if (this.iDataLoad == MT_iPageController.DATA_NOT_LOADED
				|| this.iDataLoad == MT_iPageController.DATA_NEEDS_RELOAD) {
			this.iDataLoad = MT_iPageController.DATA_LOADING;
			this.iDataLoad = MT_iPageController.DATA_LOADED;
		}
	}

	@Override
	public void OnPause(final boolean _bKeepIndicator) {
		// The bActive check stops a second pause from restoring screen state twice.
		if (this.bActive) {
			if (this.ctrl_Page != null) {
				this.ctrl_Page.SetLoadingParams(null, -1, true);
				if (this.ctrl_Page.app_Main != null) {
					this.ctrl_Page.app_Main.SetFullScreen(false);
				}
				final View view = this.ctrl_Page.NavigationBar();
				if (view != null) {
					view.setVisibility(this.iNaviBarVisibility);
				}
			}
			super.OnPause(_bKeepIndicator);
		}
	}

	@Override
	public void OnResume() {
		// The extras are reread on every resume from the inactive state. A negative start index
		// becomes 0; an index that is too large is kept, and ShowItem then shows nothing.
		if (!this.bActive) {
			if (this.bndl_Extras != null) {
				this.iCurrentIndex = this.bndl_Extras.getInt(EXTRA_CURRENT_INDEX, 0);
				if (this.iCurrentIndex < 0) {
					this.iCurrentIndex = 0;
				}
				this.aUrl = this.bndl_Extras.getStringArray(EXTRA_URL_LIST);
				this.aTitle = this.bndl_Extras.getStringArray(EXTRA_TITLE_LIST);
				this.bLocal = this.bndl_Extras.getBoolean(EXTRA_LOCAL_FILE, false);
				this.sShareMessage = this.bndl_Extras.getString(EXTRA_SHARE_MESSAGE, "");
			}
			// Order: enter full screen and save the navigation bar state, show the bars with a
			// fresh timer, run the base resume, then load the first image.
			InitScreen();
			ToggleControlBar(true);
			super.OnResume();
			ShowItem();
		}
	}

}
