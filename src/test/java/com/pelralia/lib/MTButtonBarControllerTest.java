/*
 * Builds MTButtonBarController from attribute sets in three settings: a standalone ActivityGroup
 * host, main sized by InitTabBar, and an xhdpi screen. The controller holds two children, the page
 * controller and a ViewGroup wrapping the bar's table, and their order shows where the bar sits.
 * Row reads the first TableRow of a child's table. Titles and icons come from platform array ids,
 * and Host overrides getTextArray so one of them returns drawable names.
 */
package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.MELMETRA.MELMETRALinkIB_WF200HD.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

public class MTButtonBarControllerTest extends AppTestCase {
	private int iClicks;

	@Test
	public void xmlBarShowsItsButtonsAndASelectedButtonsPage() {
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, Page.class));
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// Generic type with the bar on top, icons left of the text and 30 px buttons; titles and
		// icon names come from the platform arrays named below.
		MTButtonBarController btnb = new MTButtonBarController(host, Robolectric.buildAttributeSet()
			.addAttribute(R.attr.btnbType, "generic").addAttribute(R.attr.btnbPosition, "top")
			.addAttribute(R.attr.btnbIconPosition, "left").addAttribute(R.attr.btnbButtonHeight, "30px")
			.addAttribute(R.attr.btnbTitles, "@android:array/emailAddressTypes")
			.addAttribute(R.attr.btnbIcons, "@android:array/phoneTypes").build());
		btnb.SetOnClickListener(new View.OnClickListener() {
			public void onClick(View _view) { iClicks++; }
		});
		// Button 0 gets a page; button 1 gets no intent and is expected to be disabled below.
		btnb.SetIntent(0, new Intent(host, Page.class));
		btnb.SetIntent(1, null);
		host.setContentView(btnb);
		Idle();
		// With the bar on top, the page controller is the second child.
		assertSame(btnb.PageController(), btnb.getChildAt(1));	// bar on top
		TableRow trow = Row(btnb, 0);
		assertEquals(Arrays.asList("Home", "Work", "Other", "Custom"), Texts(trow));
		TextView b0 = (TextView) trow.getChildAt(0), b1 = (TextView) trow.getChildAt(1);
		// The height in px is applied as given, with no density scaling.
		assertEquals(30, b0.getHeight());
		// Button 1's icon is the drawable named by the second entry of Host's icon array.
		assertEquals(R.drawable.mt_tabb_camera, shadowOf(b1.getCompoundDrawables()[0]).getCreatedFromResId());
		Drawable d = b0.getCompoundDrawables()[0];
		assertTrue(d instanceof StateListDrawable);
		// Button 0's normal-state drawable is kept to show the state changes once it is selected.
		Drawable dNormal = d.getCurrent();
		assertFalse(b1.isEnabled());

		// Touching the disabled button must not reach the click listener.
		Touch(b1);
		assertEquals(0, iClicks);
		Touch(b0);
		Idle();
		assertEquals(1, iClicks);
		assertEquals(0, btnb.SelectedIndex());
		assertTrue(b0.isSelected());
		assertNotSame(dNormal, d.getCurrent());
		Activity acty = host.getLocalActivityManager().getCurrentActivity();
		assertTrue(acty instanceof Page);
		// The page started by a touch gets the _UserAction extra set to true.
		assertTrue(acty.getIntent().getBooleanExtra("_UserAction", false));
		// The bar's current page is the started page's decor view.
		assertSame(acty.getWindow().getDecorView(), btnb.CurrentPage());
	}

	@Test
	public void mainSizesItsTabBarAndItsPage() {
		StartApp();
		MTButtonBarController btnb = new MTButtonBarController(acty, Robolectric.buildAttributeSet()
			.addAttribute(R.attr.btnbTitles, "@android:array/emailAddressTypes").build());
		btnb.setId(View.generateViewId());
		acty.addContentView(btnb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Idle();
		// InitTabBar finds the bar by its generated id and returns true when it set it up.
		assertTrue(acty.InitTabBar(btnb.getId()));
		Idle();
		// Without a type the tab bar preset applies: at the bottom, 44 px buttons, its art and colours.
		assertSame(btnb.PageController(), btnb.getChildAt(0));
		TableLayout tlay = (TableLayout) ((ViewGroup) btnb.getChildAt(1)).getChildAt(0);
		assertEquals(R.drawable.mt_itabb_bg, shadowOf(tlay.getBackground()).getCreatedFromResId());
		// 44 px buttons plus 2 px on each side give a 48 px table.
		assertEquals(44 + 2 * 2, tlay.getHeight());
		TextView b0 = (TextView) Row(btnb, 1).getChildAt(0);
		assertEquals(R.drawable.mt_itbtn, shadowOf(b0.getBackground()).getCreatedFromResId());
		assertEquals(0xFFA0A0A0, b0.getCurrentTextColor());
		// Main's usable content height is its full content height minus the bar's 48 px.
		assertEquals(acty.iContentHeight - 48, acty.ContentHeight());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aTextSizeInSpIsScaledOnce() {
		MTButtonBarController btnb = new MTButtonBarController(Robolectric.buildActivity(Host.class).setup().get(), Robolectric.buildAttributeSet()
			.addAttribute(R.attr.btnbType, "generic").addAttribute(R.attr.btnbTextSize, "12sp")
			.addAttribute(R.attr.btnbTitles, "@android:array/emailAddressTypes").build());
		// 12 sp at xhdpi (density 2) is 24 px; scaling twice would give 48, well outside the 0.5
		// tolerance.
		assertEquals(24f, ((TextView) Row(btnb, 1).getChildAt(0)).getTextSize(), 0.5f);
	}

	/** The caller: an ActivityGroup whose icon array (here under a platform array's id) names the bar's icons. */
	public static class Host extends ActivityGroup {
		private Resources rsrc;

		@Override
		public Resources getResources() {
			// Built once and cached so every caller sees the same overriding Resources.
			if (rsrc == null) {
				Resources r = super.getResources();
				rsrc = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public CharSequence[] getTextArray(int _id) {
						// Only the array used as btnbIcons is replaced; it gives four drawable
						// names for the four titles, and every other id goes to the real
						// resources.
						return _id == android.R.array.phoneTypes ? new CharSequence[] { "mt_rect_ffwhite_80black", "mt_tabb_camera", "", "" } : super.getTextArray(_id);
					}
				};
			}
			return rsrc;
		}
	}

	/** The page of the first button. */
	public static class Page extends Activity {
		@Override
		protected void onCreate(Bundle _bndl) {
			super.onCreate(_bndl);
			TextView txtv = new TextView(this);
			txtv.setText("Home page");
			setContentView(txtv);
		}
	}

	private static TableRow Row(MTButtonBarController _btnb, int _iChild) {
		// The child at _iChild is the bar's ViewGroup, whose first child is the TableLayout, whose
		// first row holds the buttons.
		return (TableRow) ((TableLayout) ((ViewGroup) _btnb.getChildAt(_iChild)).getChildAt(0)).getChildAt(0);
	}

	private static void Touch(View _view) {
		// Only a press at (1, 1) is sent, with no release; the assertions above show the bar
		// reacts to the press alone.
		_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static void Idle() {
		// Runs everything queued on the main looper, so posted layout and page starts are done
		// before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
