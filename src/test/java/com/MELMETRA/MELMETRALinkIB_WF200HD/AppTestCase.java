/*
 * Base class for the Robolectric tests. Before each test, setUpHost prepares what the app expects
 * of a phone; StartApp launches main, and the helpers then drive and read the UI. WaitFor is the
 * one way tests wait: it advances the paused main looper in 100 ms steps and sleeps briefly in
 * real time so the app's worker threads can progress. Texts, Find and List read the view tree of
 * the page that main shows in its frame, and Clean empties folders such as SHARE.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.pelralia.lib.MTListView;
import com.pelralia.lib.MTMediaPlayerService;
import com.pelralia.lib.MT_iMain;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the app under Robolectric: storage mounted, the SDK-sandbox check off,
 * the media service bound as Android binds it, and the device's addresses set to this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEmbeddedActivity.class)
public abstract class AppTestCase {
	/** The device stand-in's share on disk (stubs/device). */
	protected static final File SHARE = new File("target/device/share/disk1").getAbsoluteFile();

	protected Application app;
	protected ActivityController<main> ctrlMain;
	protected main acty;
	private ServiceController<MTMediaPlayerService> ctrlService;

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		// The fake flag set replaces the static FEATURE_FLAGS by reflection, so every later Flags
		// lookup sees the sandbox flag off.
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both stored addresses point at this machine, so the app connects to the device share run
		// locally; commit writes them before main starts.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
			.putString("MTHostManager_DefaultIP", "127.0.0.1")
			.putString("MTHostManager_DiscoverIP", "127.0.0.1").commit();
		ctrlService = Robolectric.buildService(MTMediaPlayerService.class).create();
		MTMediaPlayerService service = ctrlService.get();
		// Robolectric binds no service on its own; registering this binder makes the app's
		// bindService receive the live MTMediaPlayerService created above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MTMediaPlayerService.class),
			service.onBind(new Intent(app, MTMediaPlayerService.class)));
	}

	/** The media service ends with the test, as with its app, so that its timer stops. */
	@After
	public void tearDownHost() {
		ctrlService.destroy();
	}

	/** Launches main and waits until the splash and Initialize are done and the menu shows. */
	protected main StartApp() {
		ctrlMain = Robolectric.buildActivity(main.class).setup();
		acty = ctrlMain.get();
		// 20 s of real time covers the splash delay, Initialize and the first contact with the
		// device.
		WaitFor(() -> acty.IsStarted() && Current() instanceof MainMenu, 20000);
		return acty;
	}

	/** The page activity shown in main's frame. */
	protected Activity Current() {
		return acty.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper (and its clock) until the condition holds, letting worker threads run. */
	protected void WaitFor(BooleanSupplier _cond, long _lTimeoutMs) {
		// The deadline is in real time, not looper time, because worker threads run in real time.
		long lEnd = System.currentTimeMillis() + _lTimeoutMs;
		while (!_cond.getAsBoolean()) {
			if (System.currentTimeMillis() > lEnd)
				throw new AssertionError("timed out");
			// idleFor advances the fake clock, so delayed posts such as timers fire; the sleep
			// gives worker threads a turn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try { Thread.sleep(20); } catch (InterruptedException _e) { throw new AssertionError(_e); }
		}
		// One last idle runs whatever the change that satisfied the condition posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every TextView text under the view, in drawing order. */
	protected static List<String> Texts(View _view) {
		List<String> a = new ArrayList<String>();
		if (_view instanceof android.widget.TextView)
			a.add(((android.widget.TextView) _view).getText().toString());
		if (_view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++)
				a.addAll(Texts(((ViewGroup) _view).getChildAt(i)));
		return a;
	}

	/** Deletes everything below the folder, keeping the folder. */
	protected static void Clean(File _dir) {
		// listFiles returns null for a plain file, which ends the recursion.
		File[] a = _dir.listFiles();
		if (a != null)
			for (File f : a) {
				Clean(f);
				// Children are cleared first, since a folder must be empty to delete.
				f.delete();
			}
	}

	/** The first view of the class under the view, depth first. */
	protected static <T> T Find(View _view, Class<T> _cls) {
		if (_cls.isInstance(_view)) return _cls.cast(_view);
		if (_view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
				T t = Find(((ViewGroup) _view).getChildAt(i), _cls);
				if (t != null) return t;
			}
		return null;
	}

	/** The file list of the page shown. */
	protected MTListView List() {
		return Find(Current().getWindow().getDecorView(), MTListView.class);
	}
}
