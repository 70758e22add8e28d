package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MELMETRA.MELMETRALinkIB_WF200HD.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class MTiPickerTest extends AppTestCase {
	private MTiPicker pckr;
	private ExpandableListView lstv;
	private int iClicks;

	@Test
	public void itemsShowAndACallOrATapSelects() {
		Show();
		MTListView mtlv = (MTListView) ((LinearLayout) pckr.getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.mt_ipckr_bg, shadowOf(mtlv.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.mt_ipckr_selector, shadowOf(pckr.getChildAt(1).getBackground()).getCreatedFromResId());
		assertTrue(Texts(lstv).containsAll(Arrays.asList("A", "B", "C")));
		assertEquals("A", Middle());
		pckr.SetSelectedIndex(3);
		pckr.SetSelectedIndex(3);
		Idle();
		assertEquals(1, iClicks);
		assertEquals(3, pckr.SelectedIndex());
		assertEquals("D", Middle());
		// Taps: a padding row does nothing, an item row selects that item.
		Tap(1);
		assertEquals(1, iClicks);
		Tap(5);
		assertEquals(2, iClicks);
		assertEquals(2, pckr.SelectedIndex());
		assertEquals("C", Middle());
	}

	@Test
	public void aDragComesToRestOnTheItemInTheMiddleRow() {
		Show();
		// 98 px up, less the 8 px touch slop: 90 px, two rows and a quarter.
		long t = SystemClock.uptimeMillis();
		lstv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
		for (int i = 1; i <= 7; i++)
			lstv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, 50, 150 - i * 14, 0));
		lstv.dispatchTouchEvent(MotionEvent.obtain(t, t + 8 * 500, MotionEvent.ACTION_UP, 50, 52, 0));
		Idle();
		assertEquals(1, iClicks);
		assertEquals(2, pckr.SelectedIndex());
		assertEquals("C", Middle());
	}

	/** A picker from XML attributes, 5 rows of 40 px, items A to E, A selected. */
	private void Show() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		pckr = new MTiPicker(a, Robolectric.buildAttributeSet().addAttribute(R.attr.pckrBackground, "@drawable/mt_ipckr_bg")
			.addAttribute(R.attr.pckrSelector, "@drawable/mt_ipckr_selector").build());
		pckr.Init(null, 40, 5, new View.OnClickListener() {
			public void onClick(View _view) { iClicks++; }
		});
		a.setContentView(pckr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
		pckr.SetItem(new ArrayList<Object>(Arrays.asList("A", "B", "C", "D", "E")), 0);
		Idle();
		lstv = ((MTListView) ((LinearLayout) pckr.getChildAt(0)).getChildAt(0)).ListView();
	}

	/** Taps the row of the flat list position (0 is the group row). */
	private void Tap(int _iFlat) {
		lstv.performItemClick(lstv.getChildAt(_iFlat - lstv.getFirstVisiblePosition()), _iFlat, 0);
		Idle();
	}

	/** The text of the row under the selector band. */
	private String Middle() {
		for (int i = 0; i < lstv.getChildCount(); i++) {
			View v = lstv.getChildAt(i);
			if (v.getTop() <= 100 && v.getBottom() > 100)
				return ((TextView) v).getText().toString();
		}
		return null;
	}

	private static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
