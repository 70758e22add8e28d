/*
 * Tests MTLoader's JSON, XML and bitmap loading against a loopback JDK HttpServer started for each
 * test. Each request is logged as method, URI and body. The server routes by path: an 80×60 PNG, a
 * small XML list, and for any other path a body that echoes the method and request body as JSON
 * behind a "data = " prefix. The tests check parsed results, the request log, decoded sizes, and
 * the default and cache behaviour when a load fails.
 */
package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** MTLoader's HTTP calls against a loopback HTTP server (the JDK's) that this test runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MTLoaderTest {
	private HttpServer server;
	private String sUrl;
	/**
	 * Filled by the server thread and read by the tests once each load call has returned.
	 */
	private final List<String> aRequests = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// 80×60 so that a request for 40×30 is exactly half of each side.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", _ex -> {
			// The body is read before logging, so a GET logs an empty body after a trailing space.
			String sBody = new String(_ex.getRequestBody().readAllBytes());
			aRequests.add(_ex.getRequestMethod() + " " + _ex.getRequestURI() + " " + sBody);
			String s = _ex.getRequestURI().getPath();
			byte[] ab = s.equals("/image.png") ? png.toByteArray()
				: s.equals("/list.xml") ? "<list><title>Songs</title><item><name>One</name><size>1</size></item><item><name>Two</name></item></list>".getBytes()
				: ("data = {\"method\": \"" + _ex.getRequestMethod() + "\", \"body\": \"" + sBody + "\"}").getBytes();
			_ex.sendResponseHeaders(200, ab.length);
			_ex.getResponseBody().write(ab);
			_ex.close();
		});
		server.start();
		sUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void loadsJSONByGetAndPost() throws Exception {
		JSONObject json = MTLoader.LoadJSON(sUrl + "/data.json?id=1", null, false);
		assertEquals("GET ", json.getString("method") + " " + json.getString("body"));
		json = MTLoader.LoadJSON(sUrl + "/data.json", "id=2", true);
		assertEquals("POST id=2", json.getString("method") + " " + json.getString("body"));
		// The log shows the GET carrying its query in the URI with an empty body, and the POST
		// carrying "id=2" as its body.
		assertEquals("[GET /data.json?id=1 , POST /data.json id=2]", aRequests.toString());
	}

	@Test
	public void loadsXMLIntoAnXmlHandler() {
		List<String> a = new ArrayList<String>();
		// The handler reads "title" as a header tag, "item" as the row tag and "name" as a field
		// tag. "size" is not listed, so it is ignored.
		MTLoader.LoadXML(sUrl + "/list.xml", new MT_XmlHandler(new String[] { "title" }, "item", new String[] { "name" }) {
			@Override
			protected void OnEndHeader() {
				a.add("title " + sValue);
			}

			@Override
			protected void OnEndField() {
				a.add("name " + sValue);
				// Adds each name to the handler's own aData list, which the row count below
				// reflects.
				aData.add(sValue);
			}

			@Override
			protected void OnEndDocument(int _iCount) {
				// Two rows are expected, though the second item has no size element.
				a.add("rows " + _iCount);
			}
		});
		assertEquals("[title Songs, name One, name Two, rows 2]", a.toString());
	}

	@Test
	public void loadsABitmapDrawableSampledToTheSize() {
		BitmapDrawable bmpd = MTLoader.LoadBitmapDrawable2(RuntimeEnvironment.getApplication(), sUrl + "/image.png", 40, 30, 0);
		assertEquals("40x30", bmpd.getBitmap().getWidth() + "x" + bmpd.getBitmap().getHeight());
		// The drawable loader requests the image twice for one call.
		assertEquals(2, aRequests.size());
	}

	@Test
	public void loadBitmapXXXDecodesTheImageFromAFreshStream() {
		Bitmap bmap = MTLoader.LoadBitmap_XXX(RuntimeEnvironment.getApplication(), sUrl + "/image.png", 40, 30, 0);
		assertEquals("40x30", bmap.getWidth() + "x" + bmap.getHeight());
	}

	@Test
	public void loadBitmapFromUrlXXXDecodesWithTheSampleSize() {
		Bitmap bmap = MTLoader.LoadBitmapFromUrl_XXX(RuntimeEnvironment.getApplication(), sUrl + "/image.png", 40, 30, 0);
		assertEquals("40x30", bmap.getWidth() + "x" + bmap.getHeight());
	}

	@Test
	public void loadBitmapFromUrlXXXGivesTheDefaultForAnIllegalUrl() {
		// The space makes the URL illegal; the call must still return the default drawable instead
		// of null.
		assertNotNull(MTLoader.LoadBitmapFromUrl_XXX(RuntimeEnvironment.getApplication(), sUrl + "/a b.png", 40, 30, android.R.drawable.star_on));
	}

	@Test
	public void aFailedDownloadGivesTheDefaultButCachesNothing() {
		// Reports external storage as mounted, so GetExternalPath can set up the cache path the
		// assertion checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(MTUtil.GetExternalPath(RuntimeEnvironment.getApplication(), null, true, true));
		// The server answers /missing.png with the echo text, not an image, so the load fails and
		// falls back to the default drawable.
		assertNotNull(MTLoader.LoadBitmapCached(RuntimeEnvironment.getApplication(), sUrl + "/", "missing.png", 40, 30, android.R.drawable.star_on, 0));
		assertFalse(new File(MTUtil.sAppCachePath, "missing.png").exists());
	}
}
