/*
 * Builds the main menu page: a logo bar showing the installed version name, above an expandable
 * list with two groups, file categories and settings. Tapping a row does one of three things: it
 * switches pages through main.AIRSTREAM.SelectPage, opens the local-files popup, or starts an
 * external QR scan whose result comes back in onActivityResult and goes to QRConnect. The rows are
 * stored in a_Group and a_Children, which onCreate fills and the custom adapter draws. LoadData
 * refreshes the list once per load cycle. The popup turns its own choices into page indices in its
 * OnResult callback.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.lib.MTListAdapter;
import com.pelralia.lib.MTListView;
import com.pelralia.lib.MTPopup;
import com.pelralia.lib.MTUtil;
import com.pelralia.lib.MT_iPageController;

import java.util.ArrayList;
import java.util.List;

public class MainMenu extends MT_iPageController
{
	/**
	 ***************************************************************************
	 * 本地檔案選項的指令碼。
	 */
	static private final int CMD_LOCAL_ALL = 0;
	/**
	 * Together with CMD_LOCAL_ALL, these codes are attached to each popup entry in onCreate and
	 * turned back into a page index in OnResult.
	 */
	static private final int CMD_LOCAL_MUSIC = 1;
	static private final int CMD_LOCAL_PHOTOS = 2;
	static private final int CMD_LOCAL_VIDEOS = 3;
	static private final int CMD_LOCAL_DOCUMENTS = 4;
	/**
	 ***************************************************************************
	 * 選單圖示 [群組][項目]
	 */
	static private final int[][] MENU_ICONS =
	{
		{ R.drawable.menu_all,
		  R.drawable.menu_music,
		  R.drawable.menu_photos,
		  R.drawable.menu_videos,
		  R.drawable.menu_documents,
		  R.drawable.menu_local },
		{ R.drawable.menu_settings,
		  R.drawable.menu_qrconnect }
	};
	/**
	 ***************************************************************************
	 * 本地檔案選項。
	 */
	private MTPopup			popuLocal;
	/**
	 * Row data taken from lstvMenu in onCreate: a_Children holds one list of string resource IDs
	 * per group and a_Group one null header per group, so the two must grow together.
	 */
	private List<List<Object>>	a_Children;
	private List<Object>		a_Group;
	/**
	 ***************************************************************************
	 * 選單項目列表視圖。
	 */
	private MTListView			lstvMenu;
	/**
	 ***************************************************************************
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle _bndlSavedInstanceState)
	{
		// Runs the base class setup before any view is added to viewAnimator below.
		OnCreate(main.SELF, _bndlSavedInstanceState, 0, false);
		popuLocal = new MTPopup(ctrl_This, getString(R.string._LocalFiles), new MTPopup.MTPopupCallback()
		{
			/**
			 *******************************************************************
			 * @see com.pelralia.lib.MTPopup.MTPopupCallback#OnResult(int, int)
			 */
			@Override
			public void OnResult(int _iIndex, int _iCommand)
			{
				int iIndex;
				// Maps the chosen entry's command to the page index sent with PAGE_LOCAL. Music
				// through documents pass through unchanged, and CMD_LOCAL_ALL (0) or any other
				// code falls to -1. For example, Photos sends SelectPage(PAGE_LOCAL, 2) and All
				// files sends SelectPage(PAGE_LOCAL, -1).
				switch (_iCommand)
				{
				case CMD_LOCAL_MUSIC: iIndex = CMD_LOCAL_MUSIC; break;
				case CMD_LOCAL_PHOTOS: iIndex = CMD_LOCAL_PHOTOS; break;
				case CMD_LOCAL_VIDEOS: iIndex = CMD_LOCAL_VIDEOS; break;
				case CMD_LOCAL_DOCUMENTS: iIndex = CMD_LOCAL_DOCUMENTS; break;
				default:  iIndex = -1;
				}
				main.AIRSTREAM.SelectPage(main.PAGE_LOCAL, iIndex);
			}
		});
		popuLocal.SetColors(0xff808080, 0xffffa040);
		// BEG - layMain -------------------------------------------------------------------------
		LinearLayout layMain = new LinearLayout(this);
		layMain.setBackgroundColor(0xffffa000);
		layMain.setOrientation(LinearLayout.VERTICAL);
		viewAnimator.addView(layMain, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// BEG - layLogo -----------------------------------------------------------------------------
		FrameLayout laLogo = new FrameLayout(this);
		laLogo.setBackgroundColor(0xff808080);
		laLogo.setPadding(6, 0, 6, 0);
		// The logo bar is a fixed 60 pixels tall across the full width. The logo sits at the left,
		// and the title with its version label is centred over it with 50 pixels of left padding.
		layMain.addView(laLogo, ViewGroup.LayoutParams.FILL_PARENT, 60);
		ImageView imgvLogo = new ImageView(this);
		imgvLogo.setImageResource(R.drawable.icon_logo);
		laLogo.addView(imgvLogo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		LinearLayout layLogo = new LinearLayout(this);
		layLogo.setPadding(50, 0, 10, 0);
		laLogo.addView(layLogo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		ImageView imgvTitle = new ImageView(this);
		imgvTitle.setImageResource(R.drawable.logo_title);
		layLogo.addView(imgvTitle);
		try
		{
			// Looks up this app's own package to read its versionName; if the lookup throws
			// NameNotFoundException, the version label is simply not added.
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView txtvPKGREV = new TextView(this);
			txtvPKGREV.setEllipsize(TextUtils.TruncateAt.END);
			txtvPKGREV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			txtvPKGREV.setPadding(10, 8, 10, 0);
			txtvPKGREV.setShadowLayer(0.2f, 0, 1, 0xff202020);
			txtvPKGREV.setSingleLine(true);
			txtvPKGREV.setText(pkgInfo.versionName);
			txtvPKGREV.setTextColor(0xffff8000);
			txtvPKGREV.setTextSize(16.0f);
			layLogo.addView(txtvPKGREV);
		}
		catch (PackageManager.NameNotFoundException _e) { _e.printStackTrace(); }
		// END - layLogo -----------------------------------------------------------------------------
		// BEG - lstvMenu ------------------------------------------------------------------------
		lstvMenu = new MTListView(this, null);
		lstvMenu.setPadding(0, 9, 0, 10);
		layMain.addView(lstvMenu);
		// The adapter below is built on these same two list objects, so the rows added further
		// down in onCreate are the ones it reads.
		a_Group = lstvMenu.Group();
		a_Children = lstvMenu.Children();
		lstvMenu.Init(new MTListAdapter(this, a_Group, a_Children, true)
		{
			/**
			 *******************************************************************
			 * @see com.pelralia.lib.MTListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
			 */
			@Override
			public View getChildView (int _iGroupPosition, int _iChildPosition, boolean _bLastChild, View _viewConvert, ViewGroup _parent)
			{
				int iPad;
				int iBackground;
				FrameLayout flayRow;
				TextView txtvLabel;
				// Reuses a recycled row only when it carries the marker ID 1200 set below;
				// otherwise it builds a new FrameLayout with one TextView child, which is why
				// getChildAt(0) is cast to TextView.
				if (_viewConvert != null && _viewConvert.getId() == 1200)
				{
					flayRow = (FrameLayout)_viewConvert;
					txtvLabel = (TextView)flayRow.getChildAt(0);
				}
				else
				{
					flayRow = new FrameLayout(cntx_Parent);
					flayRow.setId(1200);
					txtvLabel = new TextView(cntx_Parent);
					txtvLabel.setCompoundDrawablePadding(10);
					txtvLabel.setEllipsize(TextUtils.TruncateAt.END);
					txtvLabel.setGravity(Gravity.CENTER_VERTICAL);
					txtvLabel.setShadowLayer(0.2f, 0, 1, 0xffffffff);
					txtvLabel.setSingleLine(true);
					txtvLabel.setTextColor(0xff404040);
					txtvLabel.setTextSize(18.0f);
					txtvLabel.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					txtvLabel.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
					flayRow.addView(txtvLabel);
				}
				if (txtvLabel != null)
				{
					// Picks the background by the row's place in its group: a lone row has all
					// corners rounded, a first row the top corners, a last row the bottom corners,
					// and middle rows none. Only a first row gets top padding: 10, or 2 for the
					// very first row of group 0. For example, the single Settings row (group 1,
					// child 0, last) gets padding 10 and the all-round background.
					if (_iChildPosition == 0)
					{
						if (_bLastChild) { iPad = 10; iBackground = R.drawable.mt_rect_ffwhite_80black_r8; }
						else { iPad = _iGroupPosition == 0 ? 2 : 10; iBackground = R.drawable.mt_rect_ffwhite_80black_t8; }
					}
					else
					{
						iPad = 0;
						iBackground = _bLastChild ? R.drawable.mt_rect_ffwhite_80black_b8 : R.drawable.mt_rect_ffwhite_80black;
					}
					flayRow.setPadding(10, iPad, 10, 0);
					txtvLabel.setBackgroundResource(iBackground);
					txtvLabel.setPadding(10, 10, 10, 10);
					// Children hold string resource IDs as Integer. The icon comes from MENU_ICONS
					// at the same group and child position, so that table needs an entry for every
					// row added in onCreate.
					Integer iTextID = (Integer)getChild(_iGroupPosition, _iChildPosition);
					if (iTextID != null)
					{
						txtvLabel.setCompoundDrawablesWithIntrinsicBounds(MENU_ICONS[_iGroupPosition][_iChildPosition], 0, R.drawable.mt_lstv_disclosure, 0);
						txtvLabel.setText(iTextID.intValue());
					}
				}
				return flayRow;
			}
		},
		new ExpandableListView.OnChildClickListener()
		{
			/**
			 *******************************************************************
			 * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget.ExpandableListView, android.view.View, int, int, long)
			 */
			@Override
			public boolean onChildClick(ExpandableListView _parent, View _view, int _iGroupPos, int _iChildPos, long _id)
			{
				// Rows 0 to 4 of group 0 pass their own position to SelectPage as the page, so the
				// order of aFiles decides which page each row opens; row 5 (Local files) shows the
				// popup instead.
				if (_iGroupPos == 0)
				{
					if (_iChildPos == 5) popuLocal.Show(null, 240);
					else main.AIRSTREAM.SelectPage(_iChildPos, 0);
				}
				else if (_iChildPos == 0) main.AIRSTREAM.SelectPage(main.PAGE_SETTINGS, 0);
				else
				{
					// 請 ZXing 條碼掃描器只掃描 QR code。
					Intent intn = new Intent("com.google.zxing.client.android.SCAN");
					// Limits the scanner to QR codes. The request code below must match the one
					// checked in onActivityResult, and if no app handles the scan action an error
					// alert is shown instead.
					intn.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
					try { startActivityForResult(intn, 20130820); }
					catch (ActivityNotFoundException _e) { _e.printStackTrace(); MTUtil.ShowAlert(ctrl_This, R.string._ErrorSystem, R.string._OperationFailed); }
				}
				// Every click is reported as handled.
				return true;
			}
		});
		// List.add may throw these two exceptions; setup then stops where it failed, and the menu
		// keeps whatever rows were already added.
		try
		{
			// Position 0 holds the file category rows, position 1 the settings rows.
			List<Object> aFiles = new ArrayList<Object>(); aFiles.add(R.string._AllFiles ); aFiles.add(R.string._Music ); aFiles.add(R.string._Photos ); aFiles.add(R.string._Videos ); aFiles.add(R.string._Documents ); aFiles.add(R.string._LocalFiles );
			// Each group gets a null header plus its children list, so a_Group and a_Children stay
			// the same length and aligned by index.
			a_Group.add(null); a_Children.add(aFiles);
			List<Object> aSettings = new ArrayList<Object>(); aSettings.add(R.string._Settings );
			a_Group.add(null); a_Children.add(aSettings);
			List<Object> aLocal = new ArrayList<Object>();
			// Each popup entry pairs a label and icon with the command code that OnResult later
			// maps to a page index.
			aLocal.add(popuLocal.new MTPopupDB(R.string._AllFiles  , R.drawable.menu_all      , CMD_LOCAL_ALL      ));
			aLocal.add(popuLocal.new MTPopupDB(R.string._Music     , R.drawable.menu_music    , CMD_LOCAL_MUSIC    ));
			aLocal.add(popuLocal.new MTPopupDB(R.string._Photos    , R.drawable.menu_photos   , CMD_LOCAL_PHOTOS   ));
			aLocal.add(popuLocal.new MTPopupDB(R.string._Videos    , R.drawable.menu_videos   , CMD_LOCAL_VIDEOS   ));
			aLocal.add(popuLocal.new MTPopupDB(R.string._Documents , R.drawable.menu_documents, CMD_LOCAL_DOCUMENTS));
			// The app data path is shown as the popup's header text only when MTUtil.bAppDataPath
			// is set; otherwise the header text is null.
			popuLocal.SetContent(MTUtil.bAppDataPath ? getString(R.string._FilePath) + ":\n" + MTUtil.sAppDataPath : null, aLocal);
		}
		catch (IllegalArgumentException _e) { _e.printStackTrace(); }
		catch (UnsupportedOperationException _e) { _e.printStackTrace(); }
		// END - lstvMenu ------------------------------------------------------------------------
		// END - layMain -------------------------------------------------------------------------
	}
	/**
	 ***************************************************************************
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int _iRequestCode, int _iResultCode, Intent _intn)
	{
		// Only the scan request code is handled here. A null SCAN_RESULT is ignored, a cancel is
		// silent, and any other non-OK result shows an error alert.
		if (_iRequestCode == 20130820)
		{
			if (_iResultCode == RESULT_OK)
			{
				String sURL = _intn.getStringExtra("SCAN_RESULT");
				Log.e("MainMenu", "onActivityResult: SCAN_RESULT=" + sURL);
				if (sURL != null)
				{
					main.AIRSTREAM.QRConnect(sURL);
				}
			}
			else if (_iResultCode != RESULT_CANCELED)
			{
				MTUtil.ShowAlert(this, R.string._ErrorSystem, R.string._OperationFailed);
			}
		}
		else super.onActivityResult(_iRequestCode, _iResultCode, _intn);
	}
	/**
	 ***************************************************************************
	 * @see com.pelralia.lib.MT_iPageController#LoadData(com.pelralia.lib.MT_iPageController.LoadDataTask)
	 */
	@Override
	public synchronized void LoadData(MT_iPageController.LoadDataTask _task)
	{
		// Refreshes only when the page has never loaded or was marked for reload. The state goes
		// through DATA_LOADING to DATA_LOADED, so later calls do nothing until iDataLoad is set
		// back.
		if (iDataLoad == DATA_NOT_LOADED || iDataLoad == DATA_NEEDS_RELOAD)
		{
			iDataLoad = DATA_LOADING;
			lstvMenu.RefreshOnUiThread(this, true);
			iDataLoad = DATA_LOADED;
		}
	}
}
