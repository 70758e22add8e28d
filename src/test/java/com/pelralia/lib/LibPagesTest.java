/*
 * Tests library pages pushed by a page controller shown inside main's frame layout. ShowCtrl
 * starts the app, registers the test activities so intents can resolve, shows Ctrl in flayMain and
 * waits for its data; Push then pushes a page and returns the controller's current activity. Video
 * tests drive ShadowVideoView callbacks and connectivity broadcasts. Lookup tests route the JVM's
 * HTTPS through a one-shot loopback proxy set up by ServeLookup, whose global settings
 * tearDownLookup undoes after each test. Map tests use a MT_iMap subclass whose content is a bare
 * MapView.
 */
package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.MELMETRA.MELMETRALinkIB_WF200HD.AppTestCase;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** MTVideoPlayer, MTMediaPlayer's video-host links and MT_iMap pushed by a page controller shown in main's frame, as FileList pushes its pages. */
public class LibPagesTest extends AppTestCase {
	/** A controller with an untagged base page, shown in main's frame. */
	public static class Ctrl extends MT_iPageController {
		@Override protected void onCreate(Bundle _bndl) {
			OnCreate(MT_iMain.SELF, _bndl, 0, false);
			// The plain View is the animator's first child, the base page; pushed pages follow it,
			// so SelectPage(1) below refers to the first pushed page.
			viewAnimator.addView(new View(this));
		}
	}

	/** A map page: no map layout in the app, so its content is replaced by a MapView. */
	public static class MapPage extends MT_iMap {
		/**
		 * Holds the data object handed to the balloon's detail click, for the map test to check.
		 */
		Object oDetail;
		@Override public void OnBalloonDetailClick(Object _data) { oDetail = _data; }
		@Override protected void onCreate(Bundle _bndl) {
			OnCreate(_bndl, R.layout.mt_imap_balloon);
			// The MapView replaces the content after OnCreate and is stored in the inherited
			// mapvMap, which the page's map methods and the tests read.
			setContentView(mapvMap = new MapView(this));
		}
	}

	private Ctrl ctrl;
	/**
	 * Written by the server thread: the CONNECT line, a space, then the first request line read
	 * inside the tunnel.
	 */
	private String sRequest;
	private boolean bLookupOnUiThread;
	/**
	 * Non-null only once ServeLookup has run, which is what tearDownLookup checks before restoring
	 * global settings.
	 */
	private ServerSocket srvr;
	/**
	 * The JVM-wide default factory in force before ServeLookup replaced it.
	 */
	private SSLSocketFactory sslfOld;

	private void ShowCtrl() {
		StartApp();
		// Without these entries the package manager cannot resolve the intents that ShowIntentPage
		// and PushPage start.
		for (Class<?> c : new Class<?>[] { Ctrl.class, MapPage.class, MTVideoPlayer.class, MTMediaPlayer.class })
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, c));
		MTUtil.ShowIntentPage(acty, (FrameLayout) acty.findViewById(com.MELMETRA.MELMETRALinkIB_WF200HD.R.id.flayMain), new Intent(acty, Ctrl.class));
		ctrl = (Ctrl) Current();
		// Pages are pushed only after the controller reports its data loaded.
		WaitFor(() -> ctrl.iDataLoad == MT_iPageController.DATA_LOADED, 5000);
	}

	private <T> T Push(Intent _intn) {
		ctrl.PushPage(_intn, 0, true, false);
		// Runs the creation of the pushed page and the work it posts, so the returned activity is
		// the new page.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return (T) ctrl.actyCurrent;
	}

	private static void Click(AlertDialog _dlog, int _iButton) {
		_dlog.getButton(_iButton).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static ShadowVideoView Video(MTVideoPlayer _page) {
		// The page's VideoView is private, so it is read by reflection.
		return shadowOf((VideoView) ReflectionHelpers.getField(_page, "vdovView"));
	}

	/**
	 * A null NetworkInfo means no active network; the broadcast and idle let the page react before
	 * the caller asserts.
	 */
	private void SetConnected(NetworkInfo _ninf) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(_ninf);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void videoPlaysResumesOnYesPausesOfflineAndPopsAfterCompletion() {
		ShowCtrl();
		String sUrl = "http://127.0.0.1:8081/webdav/disk1/clip.mp4";
		// A PlaybackTime of 5000 ms makes the page ask whether to continue from there before it
		// plays.
		MTVideoPlayer page = Push(new Intent(ctrl, MTVideoPlayer.class).putExtra("Url", sUrl).putExtra("PlaybackTime", 5000));
		AlertDialog dlog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Continue from the last position?", shadowOf(dlog).getMessage().toString());
		Click(dlog, AlertDialog.BUTTON_POSITIVE);
		ShadowVideoView vdov = Video(page);
		assertEquals(sUrl, vdov.getVideoPath());
		// Robolectric never prepares the video itself, so the prepared callback is fired by hand
		// to start playback.
		vdov.getOnPreparedListener().onPrepared(null);
		WaitFor(() -> vdov.getCurrentVideoState() == ShadowVideoView.START, 10000);
		// Answering Yes seeks to the saved 5000 ms.
		assertEquals(5000, ((VideoView) ReflectionHelpers.getField(page, "vdovView")).getCurrentPosition());

		// The current network is kept so connectivity can be restored after the offline step.
		NetworkInfo ninf = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		SetConnected(null);
		assertEquals(ShadowVideoView.PAUSE, vdov.getCurrentVideoState());
		SetConnected(ninf);
		assertEquals(ShadowVideoView.START, vdov.getCurrentVideoState());

		// Completion pops the page: the controller has no current page and the player activity is
		// destroyed.
		vdov.getOnCompletionListener().onCompletion(null);
		WaitFor(() -> ctrl.actyCurrent == null, 5000);
		assertTrue(page.isDestroyed());

		// No: plays from the start
		page = Push(new Intent(ctrl, MTVideoPlayer.class).putExtra("Url", sUrl).putExtra("PlaybackTime", 5000));
		Click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		ShadowVideoView vdov2 = Video(page);
		assertEquals(sUrl, vdov2.getVideoPath());
		vdov2.getOnPreparedListener().onPrepared(null);
		WaitFor(() -> vdov2.getCurrentVideoState() == ShadowVideoView.START, 10000);
		// Answering No plays from position 0 instead of 5000.
		assertEquals(0, ((VideoView) ReflectionHelpers.getField(page, "vdovView")).getCurrentPosition());
	}

	/**
	 * Answers the video lookup once with _sJson. The lookup's host, gdata.youtube.com, is reached
	 * through a loopback proxy that ends the tunnel itself with a certificate made for that name
	 * and trusted by this JVM only.
	 */
	private void ServeLookup(String _sJson) throws Exception {
		// keytool refuses to generate a key under an alias the keystore already has, so any
		// keystore from an earlier run is removed first.
		File f = new File("target/youtube.p12");
		f.delete();
		// Makes an RSA key and self-signed certificate whose name and SAN match the lookup host,
		// so hostname checks pass; waitFor ensures the file exists before it is loaded.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", f.getPath(), "-storepass", "secret",
			"-keyalg", "RSA", "-dname", "CN=gdata.youtube.com", "-ext", "SAN=dns:gdata.youtube.com").inheritIO().start().waitFor();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(f), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		// Trusting the same keystore lets the client accept the self-signed certificate.
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// One context serves both ends: its key managers for the proxy's server side, its trust
		// managers for the client default installed below.
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Port 0 takes a free port; a backlog of 1 on loopback suits the single connection served.
		srvr = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket s = srvr.accept()) {
				BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// The first line is the client's CONNECT request; its headers are skipped up to
				// the blank line.
				String sConnect = r.readLine();
				while (r.readLine().length() > 0);
				// Answering 200 opens the tunnel, after which the client starts TLS on the same
				// socket.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
				// TLS is layered over the accepted socket in server mode; with autoClose false,
				// closing t leaves s to the try-with-resources.
				SSLSocket t = (SSLSocket) ssl.getSocketFactory().createSocket(s, null, s.getPort(), false);
				t.setUseClientMode(false);
				r = new BufferedReader(new InputStreamReader(t.getInputStream()));
				sRequest = sConnect + " " + r.readLine();
				while (r.readLine().length() > 0);
				// The main thread is the UI thread: it waits here for the answer when it made the request.
				bLookupOnUiThread = Arrays.toString(Looper.getMainLooper().getThread().getStackTrace()).contains("MTLoader.HttpRequest");
				// Content-Length uses the string's length, which equals its byte count for this
				// ASCII JSON; Connection: close makes the body end with the socket.
				t.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + _sJson.length() + "\r\nConnection: close\r\n\r\n" + _sJson).getBytes());
				t.close();
			} catch (Exception _e) {
				_e.printStackTrace();
			}
		}).start();
		// The socket factory and proxy properties are JVM-wide, so every HTTPS connection goes
		// through this proxy until tearDownLookup undoes them.
		sslfOld = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(srvr.getLocalPort()));
	}

	@After
	public void tearDownLookup() throws Exception {
		// Runs after every test but only undoes anything when ServeLookup set up a server.
		if (srvr != null) {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			HttpsURLConnection.setDefaultSSLSocketFactory(sslfOld);
			srvr.close();
		}
	}

	@Test
	public void youTubeLinkPlaysTheAddressTheLookupGives() throws Exception {
		ShowCtrl();
		// The answer carries addresses under keys "1" and "6"; the test below expects the one
		// under "6".
		ServeLookup("{\"data\":{\"items\":[{\"content\":{\"1\":\"rtsp://127.0.0.1/v1.3gp\",\"6\":\"rtsp://127.0.0.1/v6.3gp\"}}]}}");
		MTVideoPlayer page = Push(new Intent(ctrl, MTVideoPlayer.class).putExtra("Url", "http://www.youtube.com/watch?v=abc123"));
		WaitFor(() -> Video(page).getVideoPath() != null, 20000);
		assertEquals("rtsp://127.0.0.1/v6.3gp", Video(page).getVideoPath());
		// Proves the lookup went through the proxy as a CONNECT to the host on 443 and queried the
		// id from the watch link's v parameter.
		assertTrue(sRequest, sRequest.startsWith("CONNECT gdata.youtube.com:443 ") && sRequest.contains("GET /feeds/api/videos?") && sRequest.contains("q=abc123"));
	}

	@Test
	public void youTubeLookupWithoutAnAddressShowsTheErrorAndLeaves() throws Exception {
		ShowCtrl();
		// An item without a content map gives the page no address to play.
		ServeLookup("{\"data\":{\"items\":[{\"title\":\"clip\"}]}}");
		Push(new Intent(ctrl, MTVideoPlayer.class).putExtra("Url", "http://www.youtube.com/watch?v=abc123"));
		WaitFor(() -> ctrl.actyCurrent == null, 20000);
		assertEquals("Unable to play this media.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** MTMediaPlayer (type 1) opened with a video-host link; returns the data source its service plays. */
	private DataSource PlayerLookup(String _sJson) throws Exception {
		MT_iMain.MEDIA_PLAYER_SERVICE = null;
		ShowCtrl();
		// ShadowMediaPlayer accepts only data sources with registered media info; both addresses
		// get a 60000 ms duration.
		for (String s : new String[] { "rtsp://127.0.0.1/v1.3gp", "rtsp://127.0.0.1/v6.3gp" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ServeLookup(_sJson);
		Push(new Intent(ctrl, MTMediaPlayer.class).putExtra(MTMediaPlayer.EXTRA_URL_LIST, new String[] { "http://www.youtube.com/watch?v=abc123" }));
		// The service's MediaPlayer is private, so it is read by reflection.
		android.media.MediaPlayer mp = ReflectionHelpers.getField(MT_iMain.MEDIA_PLAYER_SERVICE, "mdiaPlayer");
		// Waiting for both values ensures the server thread has also set bLookupOnUiThread before
		// the caller asserts it.
		WaitFor(() -> sRequest != null && shadowOf(mp).getDataSource() != null, 20000);
		return shadowOf(mp).getDataSource();
	}

	@Test
	public void playerLooksUpYouTubeLinkOffTheUiThread() throws Exception {
		assertEquals(DataSource.toDataSource("rtsp://127.0.0.1/v6.3gp"), PlayerLookup("{\"data\":{\"items\":[{\"content\":{\"1\":\"rtsp://127.0.0.1/v1.3gp\",\"6\":\"rtsp://127.0.0.1/v6.3gp\"}}]}}"));
		// The main thread's stack showed no MTLoader.HttpRequest while the proxy held the request,
		// so the player made its lookup from another thread.
		assertFalse(bLookupOnUiThread);
	}

	@Test
	public void playerTakesKeyOneWhenTheLookupLacksKeySix() throws Exception {
		// With no key "6", the address under "1" is played.
		assertEquals(DataSource.toDataSource("rtsp://127.0.0.1/v1.3gp"), PlayerLookup("{\"data\":{\"items\":[{\"content\":{\"1\":\"rtsp://127.0.0.1/v1.3gp\"}}]}}"));
	}

	@Test
	public void mapCentresMarksShowsBalloonAndKeepsItsPlace() {
		ShowCtrl();
		MapPage page = Push(new Intent(ctrl, MapPage.class));
		// Coordinates are in millionths of a degree, so 25033900 is 25.0339 degrees of latitude;
		// 15 is the zoom level.
		page.SetMapCenter(25033900, 121565400, 15);
		assertEquals(25033900, page.mapvMap.getMapCenter().getLatitudeE6());
		assertEquals(121565400, page.mapvMap.getMapCenter().getLongitudeE6());
		assertEquals(15, page.mapvMap.getZoomLevel());

		// MapOverlay is an inner class, so it is created through the page instance.
		MT_iMap.MapOverlay ovly = page.new MapOverlay(new ColorDrawable(0xFFFF0000));
		ovly.AddOverlay(25033900, 121565400, "Tower", "Top floor", null, null);
		// The last argument, "detail", is what the balloon's detail click hands to
		// OnBalloonDetailClick.
		ovly.AddOverlay(25040000, 121560000, "Park", "North gate", null, "detail");
		assertEquals(2, ovly.size());
		assertEquals("Park", ovly.getItem(1).getTitle());
		// Moves item 0 to a new point; the item's point reads back the new latitude.
		ovly.SetLocation(0, 25000000, 121500000);
		assertEquals(25000000, ovly.getItem(0).getPoint().getLatitudeE6());

		// Tapping item 1 opens its balloon as a child of the map, showing that item's title and
		// snippet.
		assertTrue(ovly.onTap(1));
		View vBalloon = page.llayBalloon;
		assertEquals(page.mapvMap, vBalloon.getParent());
		assertEquals("[Park, North gate]", Texts(vBalloon).toString());
		View vDetail = vBalloon.findViewById(R.id._imgvMapBalloonDetail);
		assertEquals(View.VISIBLE, vDetail.getVisibility());
		vDetail.performClick();
		assertEquals("detail", page.oDetail);
		page.RemoveBalloon();
		// indexOfChild returns -1 once the balloon is removed from the map.
		assertEquals(-1, page.mapvMap.indexOfChild(vBalloon));

		// Another page over the map, the map moved meanwhile; back on the map its place returns.
		Push(new Intent(ctrl, MapPage.class));
		// The map is moved and zoomed while another page is on top; popping that page must put
		// back centre 25033900 and zoom 15, not (1, 1) and 3.
		page.mapvMap.getController().animateTo(new com.google.android.maps.GeoPoint(1, 1));
		page.mapvMap.getController().setZoom(3);
		ctrl.PopPage();
		assertEquals(page, ctrl.actyCurrent);
		assertEquals(25033900, page.mapvMap.getMapCenter().getLatitudeE6());
		assertEquals(15, page.mapvMap.getZoomLevel());
	}

	@Test
	public void selectingALowerPageResumesItWhereItWas() {
		ShowCtrl();
		MapPage page = Push(new Intent(ctrl, MapPage.class));
		page.SetMapCenter(25033900, 121565400, 15);
		Push(new Intent(ctrl, MapPage.class));
		page.mapvMap.getController().setZoom(3);
		// Index 1 is the first pushed page, index 0 being the base View; selecting it must restore
		// its zoom of 15, not the 3 set while it was covered.
		ctrl.SelectPage(1);
		assertEquals(page, ctrl.actyCurrent);
		assertEquals(15, page.mapvMap.getZoomLevel());
	}
}
