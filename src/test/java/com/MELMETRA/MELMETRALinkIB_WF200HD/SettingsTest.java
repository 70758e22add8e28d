/*
 * Drives the app under Robolectric to check the Settings page's WebView, its HTTP-auth dialog and
 * file chooser, the Wi-Fi monitor's connection dialog, and the back key. Each test starts the app
 * with StartApp and reaches pages by clicking rows of the main menu's expandable list. Views are
 * found by walking the current page's decor view depth first and taking the n-th match of a class.
 * Work that the app posts to the main looper is run by WaitFor or an idle before anything is
 * asserted. Tests share state only through AppTestCase's app and acty fields and
 * ShadowAlertDialog's record of the latest dialog.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Settings page (admin WebView, login, file chooser), network monitor, back key and exit. */
public class SettingsTest extends AppTestCase {
	/** Records what the page answers to an HTTP auth request. */
	private static class AuthHandler extends HttpAuthHandler {
		/**
		 * Null until the page answers: proceed stores the user and password joined by a slash,
		 * cancel stores "cancel", so one assertion shows both which path the page took and with
		 * what login.
		 */
		String sAnswer;
		@Override public void proceed(String _sUser, String _sPassword) { sAnswer = _sUser + "/" + _sPassword; }
		@Override public void cancel() { sAnswer = "cancel"; }
	}

	/** Clicks a row of the main menu. */
	private void ClickMenu(int _iGroup, int _iChild) {
		// Takes the first ExpandableListView in the current page's tree as the menu's list.
		ExpandableListView lstv = Find(Current().getWindow().getDecorView(), ExpandableListView.class, 0);
		// The packed group/child position is turned into the flat position the list uses, which
		// counts group headers, and the row is clicked there as a tap would be.
		lstv.performItemClick(null, lstv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(_iGroup, _iChild)), 0);
	}

	/** Clicks the Settings row and waits until the page has asked its WebView for a page. */
	private WebView OpenSettings() {
		// Group 1, child 0 is the Settings row.
		ClickMenu(1, 0);
		// Both conditions are needed: the page switch and the WebView's first load happen after
		// the click returns, and the URL is only recorded once loadUrl has run.
		WaitFor(() -> Current() instanceof Settings && shadowOf(Find(Current().getWindow().getDecorView(), WebView.class, 0)).getLastLoadedUrl() != null, 20000);
		return Find(Current().getWindow().getDecorView(), WebView.class, 0);
	}

	/** The _iIndex-th view of the class under the view, depth first. */
	@SuppressWarnings("unchecked")
	private static <T> T Find(View _view, Class<T> _cls, int _iIndex) {
		List<View> a = new ArrayList<View>();
		Collect(_view, _cls, a);
		// Returns null instead of throwing when there are fewer matches than _iIndex + 1, so a
		// missing view fails at the caller's first use.
		return _iIndex < a.size() ? (T) a.get(_iIndex) : null;
	}
	/**
	 * Pre-order walk: a matching ViewGroup is added before its matching descendants, so index 0 is
	 * the first match in layout order.
	 */
	private static void Collect(View _view, Class<?> _cls, List<View> _a) {
		if (_cls.isInstance(_view)) _a.add(_view);
		if (_view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++)
				Collect(((ViewGroup) _view).getChildAt(i), _cls, _a);
	}

	/** Clicks the page's title bar logo (its second image), which returns to the menu. */
	private void ClickLogo() {
		// Index 1 relies on the logo being the second ImageView of the page in depth-first order.
		Find(Current().getWindow().getDecorView(), ImageView.class, 1).performClick();
		WaitFor(() -> Current() instanceof MainMenu, 5000);
	}

	private void Click(AlertDialog _dlog, int _iButton) {
		_dlog.getButton(_iButton).performClick();
		// A condition that already holds and a zero timeout; every click in this file is followed
		// by this so the dialog's handlers have run before the caller asserts.
		WaitFor(() -> true, 0);
	}

	@Test
	public void settingsRowLoadsTheAdminPageAndTheLogoReturnsToTheMenu() {
		StartApp();
		WebView webv = OpenSettings();
		// The admin page is the device address on loopback, port 80.
		assertEquals("http://127.0.0.1:80", shadowOf(webv).getLastLoadedUrl());
		ClickLogo();
	}

	@Test
	public void loginDialogAnswersTheAuthRequestAndCancelReturnsToTheMenu() {
		StartApp();
		WebView webv = OpenSettings();
		AuthHandler hdlr1 = new AuthHandler(), hdlr2 = new AuthHandler(), hdlr3 = new AuthHandler();
		// Calls the page's WebViewClient as the WebView would on an auth challenge, with the host
		// and realm that the remembered login is keyed on.
		shadowOf(webv).getWebViewClient().onReceivedHttpAuthRequest(webv, hdlr1, "127.0.0.1", "Device administration");
		WaitFor(() -> true, 0);
		AlertDialog dlog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlog.isShowing());
		// The user field comes prefilled, so only the password is typed.
		assertEquals("admin", Find(dlog.getWindow().getDecorView(), EditText.class, 0).getText().toString());
		Find(dlog.getWindow().getDecorView(), EditText.class, 1).setText("secret");
		Click(dlog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("admin/secret", hdlr1.sAnswer);
		// Later requests: the same host gets the typed login without a dialog, another host none.
		shadowOf(webv).getWebViewClient().onReceivedHttpAuthRequest(webv, hdlr2, "127.0.0.1", "Device administration");
		// A different host gets no dialog and is cancelled, so the remembered login answers only
		// the host it was typed for.
		shadowOf(webv).getWebViewClient().onReceivedHttpAuthRequest(webv, hdlr3, "10.0.0.9", "Device administration");
		WaitFor(() -> true, 0);
		assertEquals("admin/secret", hdlr2.sAnswer);
		assertEquals("cancel", hdlr3.sAnswer);
		// The same dialog is still the latest, proving neither later request opened one.
		assertSame(dlog, ShadowAlertDialog.getLatestAlertDialog());
		// Back on the page later, the next request opens a new dialog; Cancel returns to the menu.
		ClickLogo();
		webv = OpenSettings();
		shadowOf(webv).getWebViewClient().onReceivedHttpAuthRequest(webv, new AuthHandler(), "127.0.0.1", "Device administration");
		WaitFor(() -> true, 0);
		// After leaving the page and opening it again, the remembered login no longer answers and
		// a new dialog appears.
		assertNotSame(dlog, ShadowAlertDialog.getLatestAlertDialog());
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		WaitFor(() -> Current() instanceof MainMenu, 5000);
	}

	@Test
	public void fileChooserHandsTheChosenFileToThePage() {
		StartApp();
		WebView webv = OpenSettings();
		Uri uri = Uri.parse("content://media/external/file/7");
		Uri[] aChosen = { uri };
		// A cancelled chooser hands the page null, then a chosen file its Uri.
		for (int iResult : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			// The WebView on a page's <input type="file">: onShowFileChooser, then, for apps targeting
			// below 21, openFileChooser.
			WebChromeClient chrm = shadowOf(webv).getWebChromeClient();
			// The chooser is opened with null callback and params; only if onShowFileChooser
			// returns false and the app targets below 21 does the legacy path run, with a callback
			// that writes into aChosen[0].
			if (!chrm.onShowFileChooser(webv, null, null) && app.getApplicationInfo().targetSdkVersion < 21)
				chrm.openFileChooser((Uri _uri) -> aChosen[0] = _uri, "", "");
			// The request is recorded on main's shadow, since the result is dispatched to main
			// below.
			ShadowActivity.IntentForResult req = shadowOf(acty).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_CHOOSER, req.intent.getAction());
			// As ActivityThread does, the result goes to main for the page that asked for it (Robolectric
			// records no embedded caller).
			ReflectionHelpers.callInstanceMethod(acty, "dispatchActivityResult", from(String.class, ReflectionHelpers.getField(Current(), "mEmbeddedID")),
				from(int.class, req.requestCode), from(int.class, iResult), from(Intent.class, iResult == Activity.RESULT_OK ? new Intent().setData(uri) : null),
				from(ComponentCaller.class, null), from(String.class, "ACTIVITY_RESULT"));
			// aChosen[0] starts as uri, so the cancelled round passes only if the page wrote null
			// into it; the OK round expects the Uri from the result's data.
			assertEquals(iResult == Activity.RESULT_OK ? uri : null, aChosen[0]);
		}
	}

	/** The host's Wi-Fi: connected to the access point _sBSSID, or no network with null. */
	private void SetWifi(String _sBSSID, boolean _bSticky) {
		// Sets what ConnectivityManager and WifiManager report, a connected Wi-Fi network with
		// this BSSID or no active network at all, then tells receivers with CONNECTIVITY_ACTION.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(_sBSSID == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setBSSID(_sBSSID);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
		// A sticky broadcast is kept and handed to receivers registered later, which is how main's
		// monitor, registered at start, learns the state set before StartApp.
		if (_bSticky) app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		else app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Advances the main looper's clock by 500 ms so delayed work posted by the receiver also
		// runs before the caller checks for dialogs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void leavingTheDevicesWifiShowsTheConnectionErrorOnADevicePage() {
		// The phone is on the device's access point; Android hands the sticky state to main's monitor.
		SetWifi("02:00:00:00:00:01", true);
		// StartApp comes after the sticky state, so the monitor starts out knowing the device's
		// access point.
		StartApp();
		ClickMenu(0, 0);
		// Group 0, child 0 opens a FileList; waiting for rows means the page has loaded before
		// connectivity changes.
		WaitFor(() -> Current() instanceof FileList && Find(Current().getWindow().getDecorView(), ExpandableListView.class, 0).getCount() > 0, 20000);
		// The same BSSID again: no dialog, since it is the access point the monitor started with.
		SetWifi("02:00:00:00:00:01", false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Another access point: Settings opens the Wi-Fi settings.
		SetWifi("02:00:00:00:00:99", false);
		AlertDialog dlog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection failed.", shadowOf(dlog).getMessage().toString());
		Click(dlog, DialogInterface.BUTTON_POSITIVE);
		// The Wi-Fi settings intent is recorded on the application's shadow.
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// No network at all: Exit finishes the app.
		SetWifi(null, false);
		// Losing the network entirely opens a second dialog rather than reusing the first.
		assertNotSame(dlog, ShadowAlertDialog.getLatestAlertDialog());
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(acty.isFinishing());
	}

	private void PressBack() {
		// Both press and release are sent because the platform's Activity acts on the back key on
		// release, after it has seen the press.
		acty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		acty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backPopsAPushedPageAndOnTheMenuAsksToExit() throws Exception {
		// Starts from an empty SHARE folder holding a single three-byte a.jpg, so the list's first
		// child is that file.
		Clean(SHARE);
		File file = new File(SHARE, "a.jpg");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		file.setWritable(true, false);
		StartApp();
		ClickMenu(0, 2);
		// getCount includes group headers, so more than 1 means at least one file row is shown.
		WaitFor(() -> Current() instanceof FileList && Find(Current().getWindow().getDecorView(), ExpandableListView.class, 0).getCount() > 1, 20000);
		ExpandableListView lstv = Find(Current().getWindow().getDecorView(), ExpandableListView.class, 0);
		lstv.performItemClick(null, lstv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// The viewer is pushed on the list page's animator.
		ViewAnimator viua = Find(Current().getWindow().getDecorView(), ViewAnimator.class, 0);
		// Pushing the viewer adds a second child to the list page's animator and displays it.
		WaitFor(() -> viua.getChildCount() == 2 && viua.getDisplayedChild() == 1, 5000);
		PressBack();
		// Back removes the pushed viewer instead of leaving the page, and asks nothing.
		assertEquals(1, viua.getChildCount());
		assertTrue(Current() instanceof FileList);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ClickLogo();
		// On the menu there is nothing left to pop, so back asks whether to exit.
		PressBack();
		AlertDialog dlog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the application?", shadowOf(dlog).getTitle().toString());
		Click(dlog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(acty.isFinishing());
	}
}
