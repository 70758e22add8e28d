/*
 * Tests MTImageView inside a 400×400 FrameLayout: pinch zoom and panning in gallery mode, and
 * loading images from files. The tests use a bitmap with a red left half and a green right half,
 * so the colour at one screen point shows which part of the image is displayed. Touch builds
 * multi-pointer MotionEvents at a fixed height, and Pinch chains them into a two-finger spread.
 * Pixel draws the parent into a bitmap, so the image view's transform is included in what the test
 * reads.
 */
package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** MTImageView alone in an activity: loads from files, pinch and pan in gallery mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MTImageViewTest {
	private FrameLayout flay;
	private MTImageView mtiv;

	@Before
	public void setUp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		flay = new FrameLayout(a);
		// Built 400×400 with FIT_XY, so without zoom each screen pixel shows the image pixel at
		// the same place.
		mtiv = new MTImageView(a, ImageView.ScaleType.FIT_XY, 400, 400, false);
		flay.addView(mtiv, new FrameLayout.LayoutParams(400, 400));
		a.setContentView(flay, new ViewGroup.LayoutParams(400, 400));
		// Idles the main looper so the activity finishes laying out before any test draws or
		// touches the view.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 400x400, red on the left half, green on the right. */
	private static Bitmap Image() {
		Bitmap bmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bmap.eraseColor(Color.RED);
		Canvas c = new Canvas(bmap);
		// Clipping to the right half makes drawColor fill only x 200–399 green.
		c.clipRect(200, 0, 400, 400);
		c.drawColor(Color.GREEN);
		return bmap;
	}

	/** The pixel at x,y of the view as its parent draws it. */
	private int Pixel(int _iX, int _iY) {
		Bitmap bmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// Draws the parent rather than the view, so its placement and transform are part of the
		// result.
		flay.draw(new Canvas(bmap));
		return bmap.getPixel(_iX, _iY);
	}

	private void Touch(int _iAction, float... _aX) {
		MotionEvent.PointerProperties[] aProp = new MotionEvent.PointerProperties[_aX.length];
		MotionEvent.PointerCoords[] aCoord = new MotionEvent.PointerCoords[_aX.length];
		for (int i = 0; i < _aX.length; i++) {
			aProp[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their index, so the second finger is always id 1. All fingers
			// share y 200, so every pinch is purely horizontal.
			aProp[i].id = i;
			aCoord[i] = new MotionEvent.PointerCoords();
			aCoord[i].x = _aX[i];
			aCoord[i].y = 200;
		}
		long l = SystemClock.uptimeMillis();
		// The same uptime serves as both down time and event time. Events go straight to the view,
		// bypassing the parent.
		mtiv.dispatchTouchEvent(MotionEvent.obtain(l, l, _iAction, _aX.length, aProp, aCoord, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Two fingers about x 200 spreading from the spans given; with _bLift they are lifted after. */
	private void Pinch(boolean _bLift, float... _aSpan) {
		Touch(MotionEvent.ACTION_DOWN, 200 - _aSpan[0] / 2);
		// The pointer index in the action bits tells the view that the second finger, index 1,
		// went down.
		Touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200 - _aSpan[0] / 2, 200 + _aSpan[0] / 2);
		// Each span in the list becomes one move event, so the spread grows in steps: with 200,
		// 240, 480 the fingers end 480 px apart around x 200.
		for (float f : _aSpan)
			Touch(MotionEvent.ACTION_MOVE, 200 - f / 2, 200 + f / 2);
		if (_bLift) {
			float f = _aSpan[_aSpan.length - 1];
			// Lifts the second finger, then the first, in the order real gestures end.
			Touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200 - f / 2, 200 + f / 2);
			Touch(MotionEvent.ACTION_UP, 200 - f / 2);
		}
	}

	@Test
	public void aPinchInGalleryModeZoomsTheImage() {
		mtiv.InitGalleryMode();
		mtiv.SetImageBitmap(Image());
		// Before zooming, x 300 lies in the green half.
		assertEquals(Color.GREEN, Pixel(300, 100));
		Pinch(true, 200, 240, 480);
		// Twice the size about the top left: x 300 shows the image's x 151.
		assertEquals(Color.RED, Pixel(300, 100));
	}

	@Test
	public void aPinchAfterAPanStartsWhereThePanLeft() {
		mtiv.InitGalleryMode();
		mtiv.SetImageBitmap(Image());
		Pinch(true, 200, 240, 480);
		// Panned fully right: x 300 shows the image's x 350.
		Touch(MotionEvent.ACTION_DOWN, 300);
		// A 200 px drag to the left moves the zoomed image so its right part comes into view.
		Touch(MotionEvent.ACTION_MOVE, 100);
		Touch(MotionEvent.ACTION_UP, 100);
		assertEquals(Color.GREEN, Pixel(300, 100));
		// A second pinch without lifting. If it restarted from the unpanned position, x 300 would
		// turn red as in the first test; staying green shows it keeps the pan offset.
		Pinch(false, 200, 240);
		assertEquals(Color.GREEN, Pixel(300, 100));
	}

	@Test
	public void aLoadWithoutPathAfterOneWithPathLoadsTheNewImage() throws Exception {
		File f = File.createTempFile("mtiv", ".png");
		Image().compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		// One flag per load, set by its completion callback, so Wait can tell when each load has
		// finished.
		final boolean[] ab = { false, false };
		mtiv.LoadUrl("a.png", f.getPath(), 0, 0L, true, _b -> ab[0] = _b);
		Wait(ab, 0);
		// Overwrites the same file with a 1×1 PNG. The second load must read that new content
		// rather than reuse the earlier 400 px result.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		mtiv.LoadUrl(null, f.getPath(), 0, 0L, true, _b -> ab[1] = _b);
		Wait(ab, 1);
		assertEquals(1, ((BitmapDrawable) ((ImageView) mtiv.getChildAt(0)).getDrawable()).getBitmap().getWidth());
		mtiv.LoadUrl(null, null, 0, 0L, true, null);
		// With neither name nor path, the image is cleared at once, without waiting for a
		// callback.
		assertEquals(null, ((ImageView) mtiv.getChildAt(0)).getDrawable());
	}

	private static void Wait(boolean[] _ab, int _i) throws InterruptedException {
		// Loads finish off the main thread and post their result. Each round advances the main
		// looper 50 ms and sleeps 20 ms, up to 200 rounds, before the flag must be set.
		for (int i = 0; i < 200 && !_ab[_i]; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(_ab[_i]);
	}
}
