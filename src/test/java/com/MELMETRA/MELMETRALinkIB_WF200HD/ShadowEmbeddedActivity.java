/*
 * Robolectric shadow for Activity whose getParent returns the framework's own mParent field
 * instead of ShadowActivity's answer, so an activity started inside a LocalActivityManager reports
 * the group that embeds it.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host setup: an activity embedded by LocalActivityManager sees its real parent, as on a device. */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@RealObject
	private Activity acty;

	@Implementation
	@Override
	protected Activity getParent() {
		// Reads the field that Activity.attach sets; it is null for an activity with no parent.
		return ReflectionHelpers.getField(acty, "mParent");
	}
}
