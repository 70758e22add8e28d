package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MELMETRA.MELMETRALinkIB_WF200HD.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MTiNaviBarTest extends AppTestCase {
	private static int iClicks;

	@Test
	public void barFromXmlAndFromCodeShowsTitleAndButtonsAndCallsHandlers() {
		iClicks = 0;
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MTiNaviBar navb = new MTiNaviBar(a, Robolectric.buildAttributeSet().addAttribute(R.attr.navbTitle, "Files")
			.addAttribute(R.attr.navbLeftType, "blue").addAttribute(R.attr.navbLeftIcon, "@drawable/mt_h30_left_white")
			.addAttribute(R.attr.navbRightType, "highlight").addAttribute(R.attr.navbRightTitle, "Edit").build());
		TextView l = navb.LeftButton(), r = navb.RightButton();
		assertEquals("Files", navb.TitleView().getText().toString());
		assertEquals(View.VISIBLE, l.getVisibility());
		assertEquals("", l.getText().toString());
		assertEquals(R.drawable.mt_h30_left_white, shadowOf(l.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(R.drawable.mt_ibutn_blue, shadowOf(l.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, r.getVisibility());
		assertEquals("Edit", r.getText().toString());
		assertEquals(R.drawable.mt_ibutn_highlight, shadowOf(r.getBackground()).getCreatedFromResId());

		navb.SetLeftButton(MTiNaviBar.TYPE_NORMAL, 0, "Back", new View.OnClickListener() {
			public void onClick(View _view) { iClicks++; }
		}, true);
		navb.SetRightButton(MTiNaviBar.TYPE_BLUE, 0, "", null, true);
		navb.SetHtmlTitle(true);
		navb.SetTitle("<b>Music</b>");
		a.setContentView(navb);
		Idle();
		assertEquals("Back", l.getText().toString());
		assertNull(l.getCompoundDrawables()[0]);
		assertEquals(R.drawable.mt_ibutn, shadowOf(l.getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, r.getVisibility());
		assertEquals("Music", navb.TitleView().getText().toString());
		l.performClick();
		assertEquals(1, iClicks);
		// Both buttons take the wider width, so the title stays centred.
		navb.RealignTitle();
		Idle();
		assertEquals(l.getWidth(), r.getWidth());
	}

	@Test
	public void pageControllerAddsTheBarAndUpdatesItForEachPage() {
		iClicks = 0;
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, Pages.class));
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, Page.class));
		ActivityGroup host = Robolectric.buildActivity(ActivityGroup.class).setup().get();
		host.setContentView(host.getLocalActivityManager().startActivity("pages", new Intent(host, Pages.class)).getDecorView());
		Idle();
		Pages ctrl = (Pages) host.getLocalActivityManager().getActivity("pages");
		MTiNaviBar navb = ctrl.NavigationBar();
		assertSame(navb, ((LinearLayout) ctrl.findViewById(R.id._llayPageController)).getChildAt(0));
		assertEquals("Pages", navb.TitleView().getText().toString());
		assertEquals(View.INVISIBLE, navb.LeftButton().getVisibility());
		assertEquals("Add", navb.RightButton().getText().toString());
		navb.RightButton().performClick();
		assertEquals(1, iClicks);

		ctrl.PushPage(new Intent(ctrl, Page.class), 1, true, false);
		Idle();
		assertEquals("Detail", navb.TitleView().getText().toString());
		assertEquals(View.VISIBLE, navb.LeftButton().getVisibility());
		assertEquals("Back", navb.LeftButton().getText().toString());
		assertEquals(View.INVISIBLE, navb.RightButton().getVisibility());
		navb.LeftButton().performClick();
		Idle();
		assertEquals("Pages", navb.TitleView().getText().toString());
		assertEquals(View.VISIBLE, navb.RightButton().getVisibility());
	}

	/** A page controller that asks for the navigation bar. */
	public static class Pages extends MT_iPageController {
		@Override
		protected void onCreate(Bundle _bndl) {
			OnCreate(null, _bndl, 0, true);
			viewAnimator.addView(new FrameLayout(this));
			sNaviTitle = "Pages";
			iNaviRight = MTiNaviBar.TYPE_BLUE;
			sNaviRight = "Add";
			hdlrNaviRight = new View.OnClickListener() {
				public void onClick(View _view) { iClicks++; }
			};
		}
	}

	/** A page pushed on it, with a Back button. */
	public static class Page extends MT_iPage {
		@Override
		protected void onCreate(Bundle _bndl) {
			OnCreate(_bndl, 0);
			setContentView(new FrameLayout(this));
			sNaviTitle = "Detail";
			iNaviLeft = MTiNaviBar.TYPE_NORMAL;
			sNaviLeft = "Back";
			hdlrNaviLeft = new View.OnClickListener() {
				public void onClick(View _view) { ctrl_Page.PopPage(); }
			};
		}
	}

	private static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
