/*
 * Tests MTGallery: captions and images loaded over HTTP into its cells, how the plain, magnified
 * and coverflow types lay out and transform items, and reuse of a cell built for a null item. A
 * loopback JDK HttpServer serves PNGs whose width encodes the request, and holds each answer
 * behind a latch. The test can therefore refresh the adapter while loads are still pending. A
 * Robolectric Camera shadow makes the depth transform measurable, and helper methods read image
 * widths, force layout and draw, and fetch child transformations.
 */
package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.MELMETRA.MELMETRALinkIB_WF200HD.AppTestCase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

public class MTGalleryTest extends AppTestCase {
	@Test
	public void itemsShowTheirCaptionsAndLoadTheirImagesFromTheServer() throws IOException {
		// The server answers /<n>.png with a PNG n*10 px wide, once the latch is open.
		final CountDownLatch ltch = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back for the URLs.
		HttpServer srvr = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srvr.createContext("/", new HttpHandler() {
			public void handle(HttpExchange _exch) throws IOException {
				// Reads only the single digit after the slash, so "/2.png" gives 2 and a 20 px
				// wide image; paths with more digits would be misread.
				int n = _exch.getRequestURI().getPath().charAt(1) - '0';
				// Blocks every request until the test opens the latch, so no image arrives before
				// the cells are rebuilt.
				try { ltch.await(); } catch (InterruptedException _e) { throw new IOException(_e); }
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(n * 10, 10, BufferedImage.TYPE_INT_RGB), "png", os);
				_exch.sendResponseHeaders(200, os.size());
				_exch.getResponseBody().write(os.toByteArray());
				_exch.close();
			}
		});
		srvr.start();
		try {
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			// Item size is 60×40 px and the type is plain, so no item is transformed.
			final MTGallery glry = new MTGallery(a, Robolectric.buildAttributeSet().addAttribute(R.attr.glryItemWidth, "60px")
				.addAttribute(R.attr.glryItemHeight, "40px").addAttribute(R.attr.glryType, "plain").build());
			String s = "http://127.0.0.1:" + srvr.getAddress().getPort() + "/";
			glry.SetAdapterFromArray(new MTGallery.MTGalleryDB[] { glry.new MTGalleryDB(a, "One", null, s + "1.png", 0, 0),
				glry.new MTGalleryDB(a, "Two", null, s + "2.png", 0, 0), glry.new MTGalleryDB(a, "Three", null, s + "3.png", 0, 0) },
				1, 0, 0, 0, 0xFFFFFFFF, 12, 20);
			// Shows the gallery 80 px high, then idles the main looper so the adapter builds the
			// first cells and starts their loads.
			a.setContentView(glry, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
			shadowOf(Looper.getMainLooper()).idle();
			// The caller refreshes the gallery while the images load: the cells are built anew.
			((BaseAdapter) glry.getAdapter()).notifyDataSetChanged();
			// Runs the rebuild before any image can arrive; the loads started earlier must still
			// land in the new cells.
			shadowOf(Looper.getMainLooper()).idle();
			ltch.countDown();
			// The widths sum to 60 only when all three images, 10 + 20 + 30 px, have landed.
			WaitFor(() -> Width(glry, 0) + Width(glry, 1) + Width(glry, 2) == 60, 10000);
			assertEquals(Arrays.asList("One", "Two", "Three"), Texts(glry));
			assertEquals(Arrays.asList(10, 20, 30), Arrays.asList(Width(glry, 0), Width(glry, 1), Width(glry, 2)));
		} finally {
			// Opening the latch again in finally releases any handler thread still waiting, so
			// stop(0) is not held up when the test fails early.
			ltch.countDown();
			srvr.stop(0);
		}
	}

	@Test
	@Config(shadows = ShadowDepthCamera.class)
	public void typesSetInCodeTransformTheItemsAboutTheirCentre() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array serves as a counter the anonymous subclass can increment.
		final int[] aCalls = { 0 };
		MTGallery glry = new MTGallery(a, null) {
			@Override
			protected boolean getChildStaticTransformation(View _child, Transformation _trns) {
				aCalls[0]++;
				return super.getChildStaticTransformation(_child, _trns);
			}
		};
		glry.SetItemSize(60, 40);
		glry.SetType(MTGallery.TYPE_PLAIN);
		List<Object> aItem = new ArrayList<Object>();
		for (String s : new String[] { "One", "Two", "Three" })
			aItem.add(glry.new MTGalleryDB(a, s, null, "", 0, 0));
		glry.SetAdapter(aItem, 1, 0, 0, 0, 0xFFFFFFFF, 12, 0);
		a.setContentView(glry, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
		Layout(glry);
		// The plain type never asks for a static transformation, and its items sit edge to edge.
		assertEquals(0, aCalls[0]);
		assertEquals(0, glry.getChildAt(1).getLeft() - glry.getChildAt(0).getRight());

		glry.SetType(MTGallery.TYPE_MAGNIFIED);
		Layout(glry);
		// The magnified type does ask for transformations, yet keeps the same zero gap between
		// items.
		assertTrue(aCalls[0] > 0);
		assertEquals(0, glry.getChildAt(1).getLeft() - glry.getChildAt(0).getRight());
		Transformation t = Transform(glry, 1);
		// The item in the middle stays fully opaque, while the item one width to its left is faded
		// to 0.6.
		assertEquals(1.0f, t.getAlpha(), 0.01f);
		t = Transform(glry, 0);
		assertEquals(0.6f, t.getAlpha(), 0.01f);
		// Magnified items are only pushed back, never turned.
		assertEquals(0, ShadowDepthCamera.fTurn, 0);
		// Two points: the item's centre (30, 20) and its top-left corner (0, 0).
		float[] aPoint = { 30, 20, 0, 0 };
		t.getMatrix().mapPoints(aPoint);
		assertEquals(30, aPoint[0], 0.5f);		// pushed back about the item's centre
		assertEquals(20, aPoint[1], 0.5f);
		// The shadow scales by 576 / (576 + depth) about the origin, and the matrix keeps the
		// centre fixed. So the corner's x becomes 30 × (1 − 576/1176) = 30 × 600/1176 ≈ 15.3,
		// which holds for a depth of 600.
		assertEquals(30 * 600 / 1176f, aPoint[2], 0.5f);	// one item width off: full depth

		glry.SetType(MTGallery.TYPE_COVERFLOW);
		Layout(glry);
		// Coverflow overlaps neighbours by 10 px.
		assertEquals(-10, glry.getChildAt(1).getLeft() - glry.getChildAt(0).getRight());
		t = Transform(glry, 0);
		assertTrue(ShadowDepthCamera.fTurn > 0);	// turned
		aPoint = new float[] { 30, 20 };
		t.getMatrix().mapPoints(aPoint);
		// Even a turned item keeps its centre in place; the shadow only records the turn and
		// leaves it out of the matrix.
		assertEquals(30, aPoint[0], 0.5f);
		assertEquals(20, aPoint[1], 0.5f);
	}

	@Test
	public void aCellBuiltForANullItemIsReusedForAnItem() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MTGallery glry = new MTGallery(a, null);
		// The first array entry is null, so the adapter has to build a cell for it.
		glry.SetAdapterFromArray(new MTGallery.MTGalleryDB[] { null, glry.new MTGalleryDB(a, "Two", null, "", 0, 0) }, 0, 60, 40, 0, 0xFFFFFFFF, 12, 0);
		BaseAdapter adpt = (BaseAdapter) glry.getAdapter();
		// Passes the null item's cell as convertView for item 1. The cell returned must hold two
		// children and show only the caption "Two".
		View v = adpt.getView(1, adpt.getView(0, null, glry), glry);
		assertEquals(2, ((FrameLayout) v).getChildCount());
		assertEquals(Arrays.asList("Two"), Texts(v));
	}

	/** Width of the image loaded into the gallery's child _i, 0 while none. */
	private static int Width(MTGallery _glry, int _i) {
		// A cell has a second child only once an image view has been added. Child 1 is an
		// MTImageView whose first child is the ImageView holding the bitmap.
		View v = _glry.getChildAt(_i);
		if (v == null || ((FrameLayout) v).getChildCount() < 2)
			return 0;
		ImageView imgv = (ImageView) ((MTImageView) ((FrameLayout) v).getChildAt(1)).getChildAt(0);
		return imgv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imgv.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static void Layout(MTGallery _glry) {
		// requestLayout and an idle looper apply a type change. Drawing then runs the
		// transformation callbacks the counter watches.
		_glry.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		_glry.draw(new Canvas(Bitmap.createBitmap(_glry.getWidth(), _glry.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static Transformation Transform(MTGallery _glry, int _i) {
		Transformation t = new Transformation();
		// Called directly so the test can inspect the Transformation filled for one child.
		_glry.getChildStaticTransformation(_glry.getChildAt(_i), t);
		return t;
	}

	/** Robolectric leaves android.graphics.Camera without its native part: here depth scales about the origin, turns are noted. */
	@Implements(Camera.class)
	public static class ShadowDepthCamera {
		/**
		 * Static, so the test can read the last turn after the gallery has drawn. getMatrix
		 * overwrites it on each call.
		 */
		static float fTurn;
		private float fZ, fDeg;

		@Implementation protected void save() {}
		/**
		 * Resetting depth and turn on restore keeps one item's settings out of the next item's
		 * matrix.
		 */
		@Implementation protected void restore() { fZ = fDeg = 0; }
		@Implementation protected void translate(float _fX, float _fY, float _fZ) { fZ += _fZ; }
		@Implementation protected void rotateY(float _fDeg) { fDeg += _fDeg; }
		@Implementation
		protected void getMatrix(Matrix _m) {
			_m.setScale(576f / (576f + fZ), 576f / (576f + fZ));
			fTurn = fDeg;
		}
	}
}
