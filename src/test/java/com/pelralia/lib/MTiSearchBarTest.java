package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.MELMETRA.MELMETRALinkIB_WF200HD.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MTiSearchBarTest extends AppTestCase {
	@Test
	public void clearIconShowsWithTextAndATouchOnItClears() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MTiSearchBar srcb = new MTiSearchBar(a, Robolectric.buildAttributeSet().build());
		a.setContentView(srcb, new ViewGroup.LayoutParams(200, 40));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EditorInfo.IME_ACTION_SEARCH, srcb.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		assertNotNull(srcb.getCompoundDrawables()[0]);
		assertNull(srcb.getCompoundDrawables()[2]);
		srcb.setText("abc");
		assertNotNull(srcb.getCompoundDrawables()[2]);
		// A touch left of the icon edits; one on the icon empties the field and hides the icon.
		srcb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 20, 0));
		assertEquals("abc", srcb.getText().toString());
		srcb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 190, 20, 0));
		assertEquals("", srcb.getText().toString());
		assertNull(srcb.getCompoundDrawables()[2]);
	}
}
