/*
 * Drives the app's media screens end to end under Robolectric. Each test writes files into the
 * share, registers playable ones with ShadowMediaPlayer, opens All Files from the main menu and
 * taps a row. The tap pushes the player or image viewer into the FileList page's
 * LocalActivityManager. Playback state is read from the static MT_iMain.MEDIA_PLAYER_SERVICE and
 * its MediaPlayer field by reflection, so setUpShare clears that static before every test. The
 * helpers poll with WaitFor for each page or state change before acting on it.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.lib.MTImageView;
import com.pelralia.lib.MTImageViewer;
import com.pelralia.lib.MTListView;
import com.pelralia.lib.MTMediaPlayer;
import com.pelralia.lib.MT_iMain;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Music, video and photos opened from the remote file list (player, service, viewer). */
@Config(shadows = MediaTest.ShadowParcelledBroadcast.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest extends AppTestCase {
	/** Host: a broadcast carries its extras as they were when sent, as Android parcels them. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ShadowParcelledBroadcast extends ShadowContextImpl {
		@Implementation
		@Override
		protected void sendBroadcast(Intent _intn) {
			// The copy constructor takes its own copy of action, data and extras, so edits the
			// sender makes to _intn after the call do not reach receivers.
			super.sendBroadcast(new Intent(_intn));
		}
	}

	/**
	 * Prefix of the URL the player gets for a file at the share root. PutMedia and Playing both
	 * build data sources from it, so a name must match exactly, e.g. BASE + "b.mp3".
	 */
	private static final String BASE = "http://127.0.0.1:8081/webdav/disk1/";

	@Before
	public void setUpShare() {
		// Host: a fresh process, so the service of an earlier test is not reused.
		MT_iMain.MEDIA_PLAYER_SERVICE = null;
		// Each test sees only the files it puts there, which OpenAllFiles relies on when it waits
		// for an exact count of root entries.
		Clean(SHARE);
	}

	/**
	 * Creates parent folders, writes the bytes, then walks up from the file making each file and
	 * folder writable for everyone. The loop stops at SHARE itself, so the share's own permissions
	 * are left as they are.
	 */
	private void Put(String _sPath, byte[] _a) throws Exception {
		File f = new File(SHARE, _sPath);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), _a);
		for (File d = f; !d.equals(SHARE); d = d.getParentFile())
			d.setWritable(true, false);
	}

	/** Registers files the player can play, with the given duration. */
	private void PutMedia(int _iDuration, String... _aName) throws Exception {
		for (String s : _aName) {
			Put(s, new byte[]{1, 2, 3});
			// The three bytes are not audio; only this ShadowMediaPlayer entry, keyed by the URL,
			// gives the player a duration, with no preparation delay. A file put without PutMedia
			// has no entry, which songThatCannotPlayLeavesThePlayerForAnotherApp uses.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + s), new ShadowMediaPlayer.MediaInfo(_iDuration, 0));
		}
	}

	/** A 4x4 PNG of one colour. */
	private static byte[] Png(int _iRgb) throws Exception {
		// Encodes with java.awt and ImageIO, so real PNG bytes land on disk for the app to decode.
		// TYPE_INT_RGB has no alpha, so a decoded pixel comes back opaque, e.g. 0x00ff00 reads
		// back as 0xff00ff00.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// i covers the 16 pixels, column i % 4 and row i / 4; i = 5 sets pixel (1, 1).
		for (int i = 0; i < 16; i++)
			img.setRGB(i % 4, i / 4, _iRgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static MTListView List(FileList _page) {
		return Find(_page.getWindow().getDecorView(), MTListView.class);
	}

	private static void Tap(MTListView _lstv, int _iGroup, int _iChild) {
		ExpandableListView lv = _lstv.ListView();
		// Turns (group, child) into a packed position, then into the flat adapter position that
		// performItemClick expects.
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(_iGroup, _iChild)), 0);
	}

	/** Opens All Files from the menu and waits for the share's root listing of _iCount entries. */
	private FileList OpenAllFiles(int _iCount) {
		StartApp();
		// Child 0 of the main menu's list opens the FileList page showing the share root.
		Tap(Find(Current().getWindow().getDecorView(), MTListView.class), 0, 0);
		WaitFor(() -> Current() instanceof FileList, 10000);
		FileList page = (FileList) Current();
		// Waiting for the exact count, not just any rows, keeps a partly loaded listing from being
		// tapped by row index.
		WaitFor(() -> List(page).Children().size() > 0 && List(page).Children().get(0).size() == _iCount, 20000);
		return page;
	}

	/** Taps a row and waits for the page it pushes. */
	@SuppressWarnings("unchecked")
	private static <T> T Open(FileList _page, int _iChild, Class<T> _cls, AppTestCase _test) {
		Tap(List(_page), 0, _iChild);
		// The player or viewer runs as a child activity inside the FileList page, so it is found
		// through the page's LocalActivityManager. The method is static and takes the test only to
		// call WaitFor.
		_test.WaitFor(() -> _cls.isInstance(_page.getLocalActivityManager().getCurrentActivity()), 10000);
		return (T) _page.getLocalActivityManager().getCurrentActivity();
	}

	private MediaPlayer Player() {
		// Reads the service's private player by field name, so renaming mdiaPlayer in the service
		// breaks every playback check here.
		return ReflectionHelpers.getField(MT_iMain.MEDIA_PLAYER_SERVICE, "mdiaPlayer");
	}

	private boolean Playing(String _sName) {
		// Both parts are needed: IsPlaying alone would still pass while the previous song plays
		// after a skip, and the data source tells which file is loaded.
		return MT_iMain.MEDIA_PLAYER_SERVICE.IsPlaying() && DataSource.toDataSource(BASE + _sName).equals(shadowOf(Player()).getDataSource());
	}

	private void Back() {
		acty.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		acty.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Host: the surface of the player's SurfaceView comes into being, as on a screen. */
	private void CreateSurface(MTMediaPlayer _player) {
		// The SurfaceView appears after the page starts, so the wait comes first. Then every
		// registered holder callback gets surfaceCreated, which the video tests call before
		// expecting playback.
		WaitFor(() -> Find(_player.getWindow().getDecorView(), SurfaceView.class) != null, 10000);
		SurfaceView srfv = Find(_player.getWindow().getDecorView(), SurfaceView.class);
		for (android.view.SurfaceHolder.Callback cb : shadowOf(srfv).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(srfv.getHolder());
	}

	private List<Notification> Notifications() {
		// Notifications currently posted through the shadow NotificationManager; empty means the
		// service shows none.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void musicPlaysTheFolderAsPlaylistThroughTheService() throws Exception {
		// Three songs of 60 s each; tapping child 1 starts b.mp3, so c.mp3 is last, where next
		// turns disabled.
		PutMedia(60000, "a.mp3", "b.mp3", "c.mp3");
		FileList page = OpenAllFiles(3);
		MTMediaPlayer player = Open(page, 1, MTMediaPlayer.class, this);
		TextView title = (TextView) player.findViewById(com.pelralia.lib.R.id.txtvMediaPlayerTitle);
		TextView next = (TextView) player.findViewById(com.pelralia.lib.R.id.txtvMediaPlayerNext);
		TextView play = (TextView) player.findViewById(com.pelralia.lib.R.id.txtvMediaPlayerPlayPause);
		WaitFor(() -> Playing("b.mp3") && next.isEnabled(), 10000);
		assertEquals("b.mp3", title.getText().toString());
		next.performClick();
		WaitFor(() -> Playing("c.mp3") && title.getText().toString().equals("c.mp3"), 10000);
		assertFalse(next.isEnabled());
		player.findViewById(com.pelralia.lib.R.id.txtvMediaPlayerPrevious).performClick();
		WaitFor(() -> Playing("b.mp3") && title.getText().toString().equals("b.mp3"), 10000);
		// The first tap pauses; the button's selected state follows playback, so both it and the
		// service must read false.
		play.performClick();
		assertFalse(play.isSelected() || MT_iMain.MEDIA_PLAYER_SERVICE.IsPlaying());
		play.performClick();
		assertTrue(play.isSelected() && Playing("b.mp3"));
		// Leaving the app keeps the music playing, with the song in the notification.
		ctrlMain.pause();
		assertTrue(Playing("b.mp3"));
		// While the app is paused there is exactly one notification, carrying the song name in
		// EXTRA_TEXT, and it is gone after resume.
		assertEquals(1, Notifications().size());
		assertEquals("b.mp3", Notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ctrlMain.resume();
		WaitFor(() -> Playing("b.mp3"), 10000);
		assertTrue(Notifications().isEmpty());
		// Backing out finishes the child activity, stops the service's playback and leaves no
		// notification.
		Back();
		WaitFor(() -> page.getLocalActivityManager().getCurrentActivity() == null, 10000);
		assertFalse(MT_iMain.MEDIA_PLAYER_SERVICE.IsPlaying());
		assertTrue(Notifications().isEmpty());
	}

	@Test
	public void nextSongAfterCompletionStartsOnTheMainThread() throws Exception {
		PutMedia(60000, "a.mp3", "b.mp3");
		Open(OpenAllFiles(2), 0, MTMediaPlayer.class, this);
		WaitFor(() -> Playing("a.mp3"), 10000);
		// The completion is raised on the test thread. The data source is still a.mp3 after the
		// sleep, which shows the switch to b.mp3 waits for the main thread rather than happening
		// inside the callback.
		shadowOf(Player()).invokeCompletionListener();
		// The main thread is busy: the service's timer does not move on without it.
		Thread.sleep(3000);
		assertEquals(DataSource.toDataSource(BASE + "a.mp3"), shadowOf(Player()).getDataSource());
		WaitFor(() -> Playing("b.mp3"), 10000);
	}

	@Test
	public void songKeepsPlayingThroughANonBufferingInfo() throws Exception {
		PutMedia(60000, "a.mp3");
		Open(OpenAllFiles(1), 0, MTMediaPlayer.class, this);
		WaitFor(() -> Playing("a.mp3"), 10000);
		// MEDIA_INFO_METADATA_UPDATE is not a buffering code, so the player must neither pause nor
		// stop for it.
		shadowOf(Player()).invokeInfoListener(MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
		assertTrue(Playing("a.mp3"));
	}

	@Test
	public void videoPlaysAsTypeTwoAndOffersToResume() throws Exception {
		// A 600 s video gives iPlaybackTime room to advance before the test leaves.
		PutMedia(600000, "v.mp4");
		FileList page = OpenAllFiles(1);
		MTMediaPlayer player = Open(page, 0, MTMediaPlayer.class, this);
		CreateSurface(player);
		assertEquals(View.INVISIBLE, player.findViewById(com.pelralia.lib.R.id.imgvMediaPlayerAlbum).getVisibility());
		WaitFor(() -> Playing("v.mp4"), 10000);
		// The position is saved in the service's private iPlaybackTime; waiting until it is
		// positive ensures there is one to resume from.
		WaitFor(() -> ReflectionHelpers.<Integer>getField(MT_iMain.MEDIA_PLAYER_SERVICE, "iPlaybackTime") > 0, 10000);
		int iLast = ReflectionHelpers.getField(MT_iMain.MEDIA_PLAYER_SERVICE, "iPlaybackTime");
		Back();
		WaitFor(() -> page.getLocalActivityManager().getCurrentActivity() == null, 10000);
		// No prompt appears on leaving; the resume question comes only when the same video opens
		// again.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MTMediaPlayer player2 = Open(page, 0, MTMediaPlayer.class, this);
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals("Continue from the last position?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		CreateSurface(player2);
		WaitFor(() -> Playing("v.mp4"), 10000);
		// Accepting the prompt resumes, so with iLast at 1200 the new player reports 1200 or
		// later.
		assertTrue(Player().getCurrentPosition() >= iLast);
	}

	@Test
	public void photosOpenInTheViewerWithThumbnailsAndShare() throws Exception {
		// Four root files give four rows with the song first, but the viewer counts only the three
		// photos. Row 2 is therefore p2.jpg, shown as "2 / 3".
		Put("p1.jpg", Png(0xff0000)); Put("p2.jpg", Png(0x00ff00)); Put("p3.jpg", Png(0x0000ff)); Put("a.mp3", new byte[]{1});
		// Only p2 has a file under .thumbnail, so only its row gets a thumbnail. The .thumbnail
		// folder itself is not among the four rows OpenAllFiles waits for.
		Put(".thumbnail/p2.jpg", Png(0x00ff00));
		FileList page = OpenAllFiles(4);
		WaitFor(() -> Thumbnail(page, "p2.jpg") != null, 20000);
		assertEquals(0xff00ff00, Thumbnail(page, "p2.jpg").getPixel(0, 0));
		assertNull(Thumbnail(page, "p1.jpg"));
		MTImageViewer viewer = Open(page, 2, MTImageViewer.class, this);
		View root = viewer.getWindow().getDecorView();
		assertTrue(Texts(root).toString(), Texts(root).containsAll(Arrays.asList("p2.jpg", "2 / 3")));
		WaitFor(() -> Bitmap(Find(root, MTImageView.class)) != null, 20000);
		assertEquals(0xff00ff00, Bitmap(Find(root, MTImageView.class)).getPixel(0, 0));
		// From p2, next twice stops at p3 rather than wrapping, and previous twice from p3 reaches
		// p1.
		viewer.findViewById(Id("txtvImageViewerNext")).performClick();
		viewer.findViewById(Id("txtvImageViewerNext")).performClick();
		assertTrue(Texts(root).containsAll(Arrays.asList("p3.jpg", "3 / 3")));
		viewer.findViewById(Id("txtvImageViewerPrevious")).performClick();
		viewer.findViewById(Id("txtvImageViewerPrevious")).performClick();
		assertTrue(Texts(root).containsAll(Arrays.asList("p1.jpg", "1 / 3")));
		viewer.findViewById(Id("txtvImageViewerAction")).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		WaitFor(() -> popup.isShowing(), 5000);
		// The action popup lists exactly these three share targets, in this order.
		assertEquals(Arrays.asList("Mail", "Facebook", "Twitter"), Texts(popup.getWindow().getDecorView()));
	}

	private int Id(String _sName) {
		// Looks up a view id by name in the app's own package.
		return app.getResources().getIdentifier(_sName, "id", app.getPackageName());
	}

	private static Bitmap Bitmap(MTImageView _mtiv) {
		Drawable d = Find(_mtiv, ImageView.class).getDrawable();
		// Null while the inner ImageView has no drawable yet or a non-bitmap one, so WaitFor can
		// poll until the image loads.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** The bitmap in the named row's icon, when it is not the 30 px type icon. */
	private static Bitmap Thumbnail(FileList _page, String _sName) {
		// Searches only rows currently laid out and stops at the first one whose texts contain the
		// name. A bitmap exactly 30 px wide counts as no thumbnail.
		ExpandableListView lv = List(_page).ListView();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (Texts(lv.getChildAt(i)).contains(_sName)) {
				Bitmap bm = Bitmap(Find(lv.getChildAt(i), MTImageView.class));
				return bm != null && bm.getWidth() != 30 ? bm : null;
			}
		return null;
	}

	@Test
	public void songThatCannotPlayLeavesThePlayerForAnotherApp() throws Exception {
		Put("bad.mp3", new byte[]{1});
		FileList page = OpenAllFiles(1);
		Open(page, 0, MTMediaPlayer.class, this);
		WaitFor(() -> page.getLocalActivityManager().getCurrentActivity() == null, 10000);
		Intent intn = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intn.getAction());
		assertEquals("audio/*", intn.getType());
		assertEquals(BASE + "bad.mp3", intn.getDataString());
	}
}
