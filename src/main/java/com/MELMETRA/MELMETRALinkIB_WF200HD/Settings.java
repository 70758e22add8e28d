/*
 * Shows the connected host's admin web page in a WebView, under a title bar whose logo leaves the
 * page. LoadData gets a host through main.AIRSTREAM when none is known, then posts rnblLoadUrl to
 * the UI thread to load its sAdminUrl. The WebViewClient callbacks keep iDataLoad and the loading
 * indicator in step with the page. HTTP authentication requests are answered through a login
 * dialog built on llayLogin, and later requests from the same host reuse the typed credentials.
 * onCreate must run before LoadData, since it creates the WebView and the runnables.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelralia.lib.MTUtil;
import com.pelralia.lib.MT_iPageController;

public class Settings extends MT_iPageController
{
	/**
	 ***************************************************************************
	 * 使用 WebView 顯示時使用的函式。
	 */
	private Runnable		rnblConnect;
	/**
	 ***************************************************************************
	 * 使用 WebView 顯示時使用的函式。
	 */
	private Runnable		rnblGoBack;
	/**
	 ***************************************************************************
	 * 使用 WebView 顯示時使用的函式。
	 */
	private Runnable		rnblLoadUrl;
	/**
	 ***************************************************************************
	 * 如果控制器有使用 WebView (網頁視圖) 時。
	 */
	private WebView webvSettings;
	/**
	 ***************************************************************************
	 * 對話框
	 */
	private LinearLayout	llayLogin;
	/**
	 ***************************************************************************
	 * 帳號 ID
	 */
	private EditText		editAdminID;
	/**
	 ***************************************************************************
	 * 帳號 PW
	 */
	private EditText		editAdminPW;
	/**
	 ***************************************************************************
	 * 認證回應
	 */
	private HttpAuthHandler	hdlr_HttpAuth;
	/**
	 ***************************************************************************
	 * 認證主機
	 */
	private String			sAuthHost;
	/**
	 ***************************************************************************
	 * 重試次數
	 */
	private int				iLoginRetry;
	/**
	 ***************************************************************************
	 * <input type="file" />
	 */
	private ValueCallback<Uri> hdlr_FileChooser;
	/**
	 ***************************************************************************
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle _bndlSavedInstanceState)
	{
		OnCreate(main.SELF, _bndlSavedInstanceState, 0, false);
		viewAnimator.setBackgroundResource(R.drawable.settings_bg);
		// No auth handler is pending at start, so the first auth request shows the login dialog.
		hdlr_HttpAuth = null;
		// BEG - layMain -------------------------------------------------------------------------
		LinearLayout layMain = new LinearLayout(this);
		layMain.setOrientation(LinearLayout.VERTICAL);
		viewAnimator.addView(layMain, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// BEG - laTitle -----------------------------------------------------------------------------
		FrameLayout laTitle = new FrameLayout(this);
		laTitle.setBackgroundColor(0xffff8000);
		laTitle.setPadding(6, 0, 6, 0);
		layMain.addView(laTitle, ViewGroup.LayoutParams.FILL_PARENT, 60);
		ImageView imgvBack = new ImageView(this);
		imgvBack.setImageResource(R.drawable.mt_h30_left_white);
		laTitle.addView(imgvBack, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		ImageView imgvLogo = new ImageView(this);
		imgvLogo.setImageResource(R.drawable.icon_logo);
		imgvLogo.setOnClickListener(new View.OnClickListener()
		{
			/**
			 *******************************************************************
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View _view)
			{
				// Tapping the logo calls SelectPage with -1, the same call rnblGoBack makes.
				main.AIRSTREAM.SelectPage(-1, 0);
			}
		});
		FrameLayout.LayoutParams layp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		layp.leftMargin = 15;
		laTitle.addView(imgvLogo, layp);
		FrameLayout.LayoutParams laypTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		laypTitle.gravity = Gravity.CENTER;
		ImageView imgvTitle = new ImageView(this);
		imgvTitle.setImageResource(R.drawable.logo_title_gray);
		laTitle.addView(imgvTitle, laypTitle);
		// END - laTitle -----------------------------------------------------------------------------
		// BEG - webvSettings --------------------------------------------------------------------
		webvSettings = new WebView(this);
		webvSettings.setBackgroundColor(0x00000000);
		layMain.addView(webvSettings, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		WebSettings wset = webvSettings.getSettings();
		wset.setBuiltInZoomControls(true);
		wset.setDefaultTextEncodingName("utf-8");
		wset.setJavaScriptEnabled(true);
		wset.setLightTouchEnabled(false);
		webvSettings.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View _view, MotionEvent _evnt)
			{
				// Gives the WebView focus on touch down or up so form fields in the page can take
				// keyboard input; returning false leaves the event to the WebView's own handling.
				switch (_evnt.getAction())
				{
				case MotionEvent.ACTION_DOWN  : case MotionEvent.ACTION_UP    :
					if (!_view.hasFocus()) _view.requestFocus();
					break;
				}
				return false;
			}
		});
		webvSettings.setWebChromeClient(new WebChromeClient()
		{
			// Each of these three JavaScript hooks only logs the call and returns false, so the
			// WebView shows its default dialog for the page's alert, confirm and prompt.
			@Override
			@SuppressWarnings("unused")
			public boolean onJsAlert(WebView _view, String _sUrl, String _sMessage, JsResult _result)
			{
				Log.e("Settings", "onJsAlert:\n    Url=" + _sUrl + "\nMessage=" + _sMessage + "\n Result=" + _result.toString() + "\n ");
				return false;
			}
			@Override
			@SuppressWarnings("unused")
			public boolean onJsConfirm(WebView _view, String _sUrl, String _sMessage, JsResult _result)
			{
				Log.e("Settings", "onJsConfirm:\n    Url=" + _sUrl + "\nMessage=" + _sMessage + "\n Result=" + _result.toString() + "\n ");
				return false;
			}
			@Override
			@SuppressWarnings("unused")
			public boolean onJsPrompt(WebView _view, String _sUrl, String _sMessage, String _sDefaultValue, JsPromptResult _result)
			{
				Log.e("Settings", "onJsPrompt:\n    Url=" + _sUrl + "\nMessage=" + _sMessage + "\nDefault=" + _sDefaultValue + "\n Result=" + _result.toString() + "\n ");
				return false;
			}
			/**
			 *******************************************************************
			 * 網頁要求選擇上傳檔案時，開啟檔案選擇器。
			 * @param _hdlrUploadMsg 接收所選檔案的回呼
			 */
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> _hdlrUploadMsg)
			{
				hdlr_FileChooser = _hdlrUploadMsg;
				Intent intn = new Intent(Intent.ACTION_GET_CONTENT);
				intn.addCategory(Intent.CATEGORY_OPENABLE);
				intn.setType("application/*");
				startActivityForResult(Intent.createChooser(intn, "File Chooser"), 20130820);
			}
			// These overloads carry no @Override; they drop the accept type and capture arguments
			// and pass only the callback to the single-argument form.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> _hdlrUploadMsg, String _sAcceptType)
			{
				openFileChooser(_hdlrUploadMsg);
			}
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> _hdlrUploadMsg, String _sAcceptType, String _sCapture)
			{
				openFileChooser(_hdlrUploadMsg);
			}
		});
		webvSettings.setWebViewClient(new WebViewClient()
		{
			/**
			 *******************************************************************
			 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
			 * 當頁面載入完畢
			 */
			@Override
			public void onPageFinished(WebView _view, String _sUrl)
			{
				// Once the page is done, the indicator is hidden and the retry counter reset to 0.
				// A DATA_NEEDS_RELOAD state set by an error is left in place, so the next LoadData
				// loads the page again.
				SetLoadingVisible(false, false);
				if (iDataLoad != DATA_NEEDS_RELOAD) iDataLoad = DATA_LOADED;
				iLoginRetry = 0;
				Log.e("Settings", "onPageFinished: " + _sUrl);
			}
			/**
			 *******************************************************************
			 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
			 * 當頁面開始被載入時
			 */
			@Override
			public void onPageStarted(WebView _view, String _sUrl, Bitmap _bmapFavicon)
			{
				// When a page starts, the counter is set to 50: the number of automatic credential
				// replies allowed before the login dialog is offered again. DATA_NEEDS_RELOAD
				// again stays untouched.
				SetLoadingVisible(true, false);
				if (iDataLoad != DATA_NEEDS_RELOAD) iDataLoad = DATA_LOADING;
				iLoginRetry = 50;
				Log.e("Settings", "onPageStarted: " + _sUrl);
			}
			/**
			 *******************************************************************
			 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
			 * 載入網頁資源出現錯誤。
			 */
			@Override
			public void onReceivedError(WebView _view, int _iErrorCode, String _sDescription, String _sFailingUrl)
			{
				// Marks the page for reload so LoadData acts on its next call; the start and
				// finish callbacks do not overwrite this state.
				iDataLoad = DATA_NEEDS_RELOAD;
				MTUtil.ShowConnectionError(main.AIRSTREAM, _view, true);
				Log.e("Settings", "onReceivedError:\n        Url=" + _sFailingUrl + "\nDescription=" + _sDescription + "\n  ErrorCode=" + String.valueOf(_iErrorCode) + "\n ");
			}
			/**
			 *******************************************************************
			 * @see android.webkit.WebViewClient#onReceivedHttpAuthRequest(android.webkit.WebView, android.webkit.HttpAuthHandler, java.lang.String, java.lang.String)
			 * 處理 HTTP 認證請求。第一次請求時顯示登入對話框，之後的請求沿用已輸入的帳號密碼。
			 */
			@Override
			public void onReceivedHttpAuthRequest(WebView _view, HttpAuthHandler _hdlr, String _host, String _sRealm)
			{
				// The first request, with no stored handler, shows the login dialog and remembers
				// the handler and host. A request from another or null host is cancelled, and one
				// from the remembered host is answered with the fields' current text.
				if (hdlr_HttpAuth == null)
				{
					hdlr_HttpAuth = _hdlr;
					sAuthHost = _host;
					iLoginRetry = 0;
					// Each time the dialog is built, the username is prefilled as admin and the
					// password cleared.
					editAdminID.setText("admin");
					editAdminPW.setText("");
					AlertDialog.Builder bldr = new AlertDialog.Builder(ctrl_This);
					bldr.setView(llayLogin);
					bldr.setNegativeButton(R.string._Cancel, new DialogInterface.OnClickListener()
					{
						/**
						 *******************************************************************
						 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
						 */
						@Override public void onClick(DialogInterface _dlog, int _iButton)
						{
							_dlog.dismiss();
							// Both Cancel and a cancelled dialog (onCancel below) go to
							// GoBackToList, which posts rnblGoBack.
							GoBackToList();
						}
					});
					bldr.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						/**
						 *******************************************************************
						 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
						 */
						@Override public void onCancel(DialogInterface _dlog)
						{
							GoBackToList();
						}
					});
					bldr.setPositiveButton(R.string._Login, new DialogInterface.OnClickListener()
					{
						/**
						 *******************************************************************
						 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
						 */
						@Override public void onClick(DialogInterface _dlog, int _iButton)
						{
							// Login sets the counter to 50 before answering the stored handler
							// with the typed credentials.
							iLoginRetry = 50;
							_dlog.dismiss();
							hdlr_HttpAuth.proceed(editAdminID.getText().toString(), editAdminPW.getText().toString());
							Log.e("Settings", "onReceivedHttpAuthRequest: OK-2");
						}
					});
					bldr.show();
					// Puts focus in the password field and raises the soft keyboard, since the
					// username is already filled in.
					editAdminPW.requestFocus();
					MTUtil.SetSoftInputVisible(ctrl_This, editAdminPW, true);
				}
				else if (_host == null || !_host.equals(sAuthHost))
				{
					// Credentials typed for one host are never sent to another.
					_hdlr.cancel();
				}
				else
				{
					// Answers again with the same credentials, then counts down. After Login sets
					// 50, the 50th repeated request still gets the credentials but brings the
					// counter to 0; if the counter is already 0, the check fails and nothing
					// changes.
					Log.e("Settings", "onReceivedHttpAuthRequest: Auto-1");
					_hdlr.proceed(editAdminID.getText().toString(), editAdminPW.getText().toString());
					Log.e("Settings", "onReceivedHttpAuthRequest: Auto-2");
					if (iLoginRetry > 0 && --iLoginRetry == 0)
					{
						// Forgetting the handler makes the next request show the dialog again.
						// llayLogin is taken off its old dialog parent because a view that already
						// has a parent cannot be set into a new dialog.
						hdlr_HttpAuth = null;
						((FrameLayout)llayLogin.getParent()).removeView(llayLogin);
					}
				}
			}
			/**
			 *******************************************************************
			 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
			 * mailto: 與 tel: 連結不在 WebView 中載入。
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView _view, String _sUrl)
			{
				// Returns true for mailto: and tel: links, which the WebView then does not load;
				// any other link, for example one starting with https:, returns false and loads in
				// place.
				boolean bResult = _sUrl.startsWith("mailto:") || _sUrl.startsWith("tel:");
				Log.e("Settings", "shouldOverrideUrlLoading: " + _sUrl);
				return bResult; // 返回 true 表示 WebView 不載入該 URL
			}
		});
		// END - webvSettings --------------------------------------------------------------------
		// END - layMain -------------------------------------------------------------------------
		// BEG - llayLogin -----------------------------------------------------------------------
		llayLogin = new LinearLayout(this);
		llayLogin.setOrientation(LinearLayout.VERTICAL);
		llayLogin.setPadding(5, 5, 5, 0);
		editAdminID = new EditText(this);
		editAdminID.setHint(R.string._YourUsername);
		editAdminID.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		editAdminID.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		editAdminID.setMaxWidth(280);
		editAdminID.setSingleLine();
		editAdminID.setText("");
		editAdminID.setTextColor(0xff202020);
		editAdminID.setTextSize(16.0f);
		llayLogin.addView(editAdminID, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		editAdminPW = new EditText(this);
		editAdminPW.setHint(R.string._YourPassword);
		editAdminPW.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		editAdminPW.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editAdminPW.setMaxWidth(280);
		editAdminPW.setSingleLine();
		editAdminPW.setText("");
		editAdminPW.setTextColor(0xff202020);
		editAdminPW.setTextSize(16.0f);
		// Masks the typed password characters on screen.
		editAdminPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
		llayLogin.addView(editAdminPW, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// END - llayLogin -----------------------------------------------------------------------
		rnblConnect = new Runnable()
		{
			// These runnables are posted with runOnUiThread, so LoadData and GoBackToList can
			// update the views from whatever thread calls them.
			@Override public void run() { SetLoadingParams(getString(R.string._Connecting), -1, true); }
		};
		rnblGoBack = new Runnable()
		{
			@Override public void run() { main.AIRSTREAM.SelectPage(-1, 0); }
		};
		rnblLoadUrl = new Runnable()
		{
			// Clears the old page first; the URL is loaded only if a host is known at the moment
			// the runnable runs on the UI thread.
			@Override public void run() { SetLoadingParams(getString(R.string._Loading), -1, true); webvSettings.clearView();
										  if (main.AIRSTREAM.mtHostManager.mt_Host != null) { SetLoadingVisible(true, false);
																							  webvSettings.loadUrl(main.AIRSTREAM.mtHostManager.mt_Host.sAdminUrl); } }
		};
	}
	/**
	 ***************************************************************************
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int _iRequestCode, int _iResultCode, Intent _intn)
	{
		// A pending file callback gets the chosen Uri, or null when the chooser was cancelled, and
		// is cleared; other results go to the base class.
		if (_iRequestCode == 20130820 && hdlr_FileChooser != null)
		{
			hdlr_FileChooser.onReceiveValue(_iResultCode == RESULT_OK ? _intn.getData() : null);
			hdlr_FileChooser = null;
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
		// Acts only when the page was never loaded or is marked for reload; from here on, the
		// WebViewClient callbacks move iDataLoad along.
		if (iDataLoad == DATA_NOT_LOADED || iDataLoad == DATA_NEEDS_RELOAD)
		{
			SetLoadingVisibleOnUiThread(true, false);
			// With no host yet, shows the connecting message and asks main.AIRSTREAM for one. The
			// host is checked again afterwards, and if it is still missing no page load is posted.
			if (main.AIRSTREAM.mtHostManager.mt_Host == null)
			{
				runOnUiThread(rnblConnect);
				main.AIRSTREAM.GetHostFileIO();
			}
			if (main.AIRSTREAM.mtHostManager.mt_Host != null) runOnUiThread(rnblLoadUrl);
		}
	}
	/**
	 ***************************************************************************
	 * @see com.pelralia.lib.MT_iPageController#OnPause(boolean)
	 */
	@Override
	public void OnPause(boolean _bKeepIndicator)
	{
		if (bActive)
		// 只在本控制器作用中時處理。
		{
			// Drops the pending auth handler and detaches the login layout, so a later auth
			// request builds a fresh dialog; loading stops before the base pause runs.
			hdlr_HttpAuth = null;
			FrameLayout flay = (FrameLayout)llayLogin.getParent();
			if (flay != null) flay.removeView(llayLogin);
			webvSettings.stopLoading();
			super.OnPause(_bKeepIndicator);
		}
	}
	private void GoBackToList()
	{
		// Posts rnblGoBack to the UI thread, so the dialog callbacks can call this directly.
		runOnUiThread(rnblGoBack);
	}
}
