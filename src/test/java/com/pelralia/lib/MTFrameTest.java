/*
 * Renders MTFrame into a 100×60 bitmap and checks pixels, once for a frame configured through XML
 * attributes and once for a frame configured in code. The Draw helper measures, lays out and draws
 * the view at a fixed size, so pixel coordinates in the assertions stay stable.
 */
package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.MELMETRA.MELMETRALinkIB_WF200HD.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Robolectric rasterise the canvas; without it getPixel would not
 * reflect what was drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MTFrameTest extends AppTestCase {
	@Test
	public void xmlFrameDrawsItsArrowColourAndGlossBand() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Attributes are given as strings: the arrow points north, the background is opaque blue,
		// and the gloss band is switched on.
		Bitmap bmp = Draw(new MTFrame(a, Robolectric.buildAttributeSet().addAttribute(R.attr.llayArrowDir, "north")
			.addAttribute(R.attr.llayBgColor, "#FF0000FF").addAttribute(R.attr.llayBubble, "true").build()));
		assertEquals(Color.BLUE, bmp.getPixel(50, 45));			// body below the band
		assertEquals(0xFF, Color.alpha(bmp.getPixel(50, 6)));	// arrow apex, top centre
		assertEquals(0, Color.alpha(bmp.getPixel(20, 5)));		// the strip beside the arrow stays clear
		int i = bmp.getPixel(50, 24);								// the band blends the colour to white
		// A red channel above 0x60 shows white blended into pure blue, while blue itself stays at
		// full strength.
		assertTrue(Integer.toHexString(i), Color.red(i) > 0x60 && Color.blue(i) == 0xFF);
	}

	@Test
	public void sideArrowFromCodeHasItsFullBase() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A null attribute set gives a frame with no arrow, colour or band until the setters below
		// are called.
		MTFrame frame = new MTFrame(a, null);
		frame.SetArrowDir(MTFrame.ARROW_DIR_WN);
		frame.SetBgColor(Color.RED);
		Bitmap bmp = Draw(frame);
		assertEquals(Color.RED, bmp.getPixel(50, 5));				// no band unless asked for
		assertEquals(0xFF, Color.alpha(bmp.getPixel(5, 8)));		// arrow on the left, near the top
		assertEquals(0xFF, Color.alpha(bmp.getPixel(8, 14)));		// its base runs 10 px down the edge
		assertEquals(0, Color.alpha(bmp.getPixel(5, 30)));
	}

	private static Bitmap Draw(MTFrame _frame) {
		// EXACTLY specs force 100×60 whatever the frame asks for. layout must follow, or the view
		// would draw with zero size.
		_frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		_frame.layout(0, 0, 100, 60);
		Bitmap bmp = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		_frame.draw(new Canvas(bmp));
		return bmp;
	}
}
