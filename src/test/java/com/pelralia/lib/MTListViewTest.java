/*
 * Tests MTListView with two expanded groups: row heights, and dragging a child from the first
 * group onto the second. Show builds the view with a MTListAdapter that shares the view's Group
 * and Children lists. A drag therefore shows up directly in Children().
 */
package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MTListViewTest {
	private MTListView lstv;

	@Test
	public void groupRowsShowAtTheDefaultHeight() {
		Show();
		// Flat position 4 is G2's group row, after G1 and its three children. Both group rows come
		// out 40 px high.
		assertEquals(40, lstv.ListView().getChildAt(0).getHeight());
		assertEquals(40, lstv.ListView().getChildAt(4).getHeight());
	}

	@Test
	public void anItemDraggedOntoTheSecondGroupGoesLastInTheFirst() {
		Show();
		lstv.SetDrag(true);
		ExpandableListView lv = lstv.ListView();
		// Rows of 40 px: "a" at flat 1, the second group's "d" at flat 5.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0));
		// y 220 falls in the 200–240 row, G2's "d". Dropping there puts "a" last in its own group
		// instead of moving it into G2.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 220, 0));
		assertEquals(Arrays.asList("b", "c", "a"), lstv.Children().get(0));
	}

	/** Groups G1 (a, b, c) and G2 (d, e), all rows on screen. */
	private void Show() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		lstv = new MTListView(a, null);
		lstv.Group().addAll(Arrays.asList("G1", "G2"));
		lstv.Children().add(new ArrayList<Object>(Arrays.asList("a", "b", "c")));
		lstv.Children().add(new ArrayList<Object>(Arrays.asList("d", "e")));
		// The adapter gets the same list objects the view exposes, so changes made by the view
		// show up through Children().
		lstv.Init(new MTListAdapter(a, lstv.Group(), lstv.Children(), true), null);
		a.setContentView(lstv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		// Refresh and an idle looper build the rows before the tests read child views.
		lstv.Refresh(false);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
