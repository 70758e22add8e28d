/*
 * Drives FileList as a user would, against real folders. Files are put into the app's data folder
 * and into the device share on disk; assertions then read the list's entries, dialogs and
 * resulting files. Helpers reach private views and fields by reflection to tap rows, popup items,
 * toolbar and folder-bar buttons and input dialogs. Every step waits through WaitFor, because
 * listings, transfers and dialogs finish on worker threads or the main looper. Media plays the
 * media provider's part for scans, photo listings and captures, and Result replays how Android
 * returns a capture's result to the embedded page.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelralia.lib.MTFileEntry;
import com.pelralia.lib.MTListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Local files, file actions on the phone, uploads, camera uploads and documents, through FileList. */
public class LocalFilesTest extends AppTestCase {

	@Before
	public void cleanShare() {
		// Every test starts with an empty share, so listings and size checks see only its own
		// files.
		Clean(SHARE);
	}

	private File Data(String _s) {
		// Example: Data("Music/a.mp3") is external storage + "Android/data/<package>/Music/a.mp3";
		// Data("") is the data folder itself.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/" + _s);
	}

	/** Writes _iSize bytes to _f; files and folders made in the share get world-writable. */
	private static File Put(File _f, int _iSize) throws IOException {
		// Zero-filled content: the tests only compare lengths.
		_f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(_f)) { os.write(new byte[_iSize]); }
		if (_f.getPath().startsWith(SHARE.getPath()))
			for (File f = _f; !f.equals(SHARE); f = f.getParentFile()) f.setWritable(true, false);
		return _f;
	}

	private void WaitFile(File _f, long _lSize) {
		// A matching length is taken as the transfer having finished.
		WaitFor(() -> _f.length() == _lSize, 15000);
	}

	/** Waits until the device's transfers have left the queue and the reload that follows ran. */
	private void WaitQueue() {
		// aTransfer is the device file IO's private queue; the live list is read on every check.
		List<?> a = ReflectionHelpers.getField(acty.mtHostManager.mt_Host.mtFileIO, "aTransfer");
		WaitFor(a::isEmpty, 15000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Clicks a child row as the list's child click listener gets it. */
	private void ClickRow(int _iGroup, int _iChild) {
		ExpandableListView lv = List().ListView();
		// The listener is private in ExpandableListView, so it is called directly with a null view
		// instead of through a performed click.
		ExpandableListView.OnChildClickListener l = ReflectionHelpers.getField(lv, "mOnChildClickListener");
		l.onChildClick(lv, null, _iGroup, _iChild, 0);
		// The condition holds at once, so the timeout never applies; the final idle only runs what
		// the click posted.
		WaitFor(() -> true, 300);
	}

	private void ClickRow(String _sName) {
		// A name not listed gives -1 as the child position.
		ClickRow(0, Names().indexOf(_sName));
	}

	private static View Item(ListView _lv, int _iPos) {
		// getChildAt counts only views on screen, so the adapter position is shifted by the first
		// visible one; null if not laid out.
		return _lv.getChildAt(_iPos - _lv.getFirstVisiblePosition());
	}

	/** Taps item _iPos of the dialog shown last (an MTPopup). */
	private void Popup(int _iPos) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = Find(d.getWindow().getDecorView(), ListView.class);
		// Scrolls the item into view; the wait then lets layout attach it before the click.
		lv.setSelection(_iPos);
		WaitFor(() -> Item(lv, _iPos) != null && Item(lv, _iPos).isAttachedToWindow(), 10000);
		lv.performItemClick(Item(lv, _iPos), _iPos, 0);
		WaitFor(() -> !d.isShowing(), 10000);
	}

	/** A view of the FileList title bar: 1 main menu, 3 upload, 4 reload. */
	private View Bar(int _i) {
		ViewGroup v = ReflectionHelpers.getField(Current(), "viewAnimator");
		return ((ViewGroup) ((ViewGroup) v.getChildAt(0)).getChildAt(0)).getChildAt(_i);
	}

	/** The FileList toolbar: 0 select all, 1 action button, 2 cancel. */
	private View Tool(int _i) {
		ViewGroup v = ReflectionHelpers.getField(Current(), "viewAnimator");
		return ((ViewGroup) ((ViewGroup) v.getChildAt(0)).getChildAt(2)).getChildAt(_i);
	}

	/** The folder bar's back (0) or action (2) button. */
	private View Folder(int _i) {
		ExpandableListView lv = List().ListView();
		// The folder bar is group 0; a fresh view is built from the adapter, with its buttons in
		// the first TableRow.
		View v = List().ListAdapter().getGroupView(0, true, null, lv);
		return ((TableRow) ((ViewGroup) v).getChildAt(0)).getChildAt(_i);
	}

	/** The row of a listed entry as the list draws it. */
	private ViewGroup Row(String _sName) {
		ExpandableListView lv = List().ListView();
		return (ViewGroup) List().ListAdapter().getChildView(0, Names().indexOf(_sName), false, null, lv);
	}

	/** Taps the button at the right of a row: the action popup, or the transfer button on typed pages. */
	private void RowButton(String _sName) {
		((TableRow) Row(_sName).getChildAt(0)).getChildAt(2).performClick();
		WaitFor(() -> true, 300);
	}

	private List<String> Names() {
		List<String> a = new ArrayList<String>();
		// Group 0 holds the entries of the folder listed; with no groups the result is an empty
		// list.
		List<List<Object>> c = List().Children();
		if (!c.isEmpty())
			for (Object o : c.get(0)) a.add(((MTFileEntry) o).sName);
		return a;
	}

	private void WaitNames(String... _s) {
		List<String> a = Arrays.asList(_s);
		// On timeout, assertEquals reports the expected and the actual names instead of only
		// "timed out".
		try { WaitFor(() -> Names().equals(a), 10000); }
		catch (AssertionError _e) { assertEquals(a, Names()); }
	}

	/** Waits until the folder bar shows this path, which it does once the folder is listed. */
	private void WaitPath(String _s) {
		// Group().get(0) is the path text of the folder bar.
		WaitFor(() -> !List().Group().isEmpty() && _s.equals(List().Group().get(0)), 10000);
	}

	/** Opens a Local Files popup item from the main menu: 0 all, 1 music, 2 photos, 3 videos, 4 documents. */
	private void Local(int _iItem) {
		// From a FileList page, the title bar's main-menu button goes back first.
		if (!(Current() instanceof MainMenu)) Bar(1).performClick();
		WaitFor(() -> Current() instanceof MainMenu, 10000);
		// Row 5 of the main menu opens the Local Files popup.
		ClickRow(0, 5);
		Popup(_iItem);
		WaitFor(() -> Current() instanceof FileList, 10000);
	}

	/** Types into the input dialog shown last and presses OK. */
	private void Input(String _s) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Find(d.getWindow().getDecorView(), EditText.class).setText(_s);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitFor(() -> true, 300);
	}

	/** Waits for an alert with this message, returns its title and closes it. */
	private String Alert(String _sMessage) {
		// Matching by message keeps an older alert with a different message from satisfying the
		// wait.
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
			&& _sMessage.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 15000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String s = String.valueOf(shadowOf(d).getTitle());
		d.dismiss();
		return s;
	}

	/** As Android does when the capture returns: main pauses, gets the result for the page, resumes. */
	private void Result(int _iRequest, int _iResult, Intent _data) {
		// mEmbeddedID names the page within main's LocalActivityManager, so the result reaches the
		// page rather than main.
		String sWho = ReflectionHelpers.getField(Current(), "mEmbeddedID");
		ctrlMain.pause();
		// The private dispatch overload that takes a ComponentCaller is called by reflection, with
		// null for the caller.
		ReflectionHelpers.callInstanceMethod(acty, "dispatchActivityResult", ClassParameter.from(String.class, sWho), ClassParameter.from(int.class, _iRequest),
			ClassParameter.from(int.class, _iResult), ClassParameter.from(Intent.class, _data), ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		ctrlMain.resume();
	}

	@Test
	public void localFilesListTheDataFolderAndEachType() throws IOException {
		Put(Data("Music/a.mp3"), 1);
		Put(Data("Music/Pop/b.mp3"), 1);
		Put(Data("Music/c.jpg"), 1);
		Put(Data("Photos/p.jpg"), 1);
		Put(Data("Videos/v.mp4"), 1);
		Put(Data("Documents/t.pdf"), 1);
		// the media store also knows p.jpg and a photo outside the data folder
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Scan(Data("Photos/p.jpg"));
		// x.jpg lies outside the data folder, so only the media store can bring it into Photos.
		Scan(Put(new File(Environment.getExternalStorageDirectory(), "DCIM/x.jpg"), 1));
		StartApp();
		ClickRow(0, 5);
		// The Local Files popup shows the data folder's path.
		assertTrue(Texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("File Path:\n" + Data("").getAbsolutePath() + "/"));
		Popup(0);
		// All Files lists the five type folders first, Others included although nothing created
		// it.
		WaitNames("Documents", "Music", "Others", "Photos", "Videos");
		Local(1);
		// Music gathers mp3 files from the Pop subfolder too and leaves out c.jpg, listing b.mp3
		// first.
		WaitNames("b.mp3", "a.mp3");
		assertEquals("/Local Files/Music", List().Group().get(0));
		Local(2);
		// Photos joins the folder's p.jpg with x.jpg from the media store, and p.jpg appears once
		// although both sources know it.
		WaitNames("p.jpg", "x.jpg");
		Local(3);
		WaitNames("v.mp4");
		Local(4);
		WaitNames("t.pdf");
	}

	@Test
	public void fileActionsOnThePhone() throws IOException {
		// Five bytes, so the pasted copy's length can be checked.
		Put(Data("a.txt"), 5);
		StartApp();
		Local(0);
		WaitNames("Documents", "Music", "Others", "Photos", "Videos", "a.txt");
		// new folder
		Folder(2).performClick();
		Popup(0);
		Input("New");
		WaitNames("Documents", "Music", "New", "Others", "Photos", "Videos", "a.txt");
		// copy, then paste into the new folder
		RowButton("a.txt");
		Popup(0);
		// Copy only marks the file; the toolbar turns to Paste, and the target is chosen by
		// opening a folder.
		assertEquals("Paste", ((TextView) Tool(1)).getText().toString());
		ClickRow("New");
		WaitPath("/Local Files/New");
		Tool(1).performClick();
		WaitNames("a.txt");
		assertEquals(5, Data("New/a.txt").length());
		// a copy onto an existing name fails
		RowButton("a.txt");
		Popup(0);
		// Pasting the same copy again lands on a name that now exists.
		Tool(1).performClick();
		assertEquals("Operation failed.", Alert("File already exists."));
		// rename
		RowButton("a.txt");
		Popup(4);
		// The rename field shows the name without its extension, which is kept: "b" gives b.txt.
		assertEquals("a", Find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).getText().toString());
		Input("b");
		WaitNames("b.txt");
		// move back up
		RowButton("b.txt");
		Popup(2);
		// Move mode stays on while the folder bar's back button changes folders.
		Folder(0).performClick();
		WaitPath("/Local Files/");
		Tool(1).performClick();
		WaitNames("Documents", "Music", "New", "Others", "Photos", "Videos", "a.txt", "b.txt");
		assertFalse(Data("New/b.txt").exists());
		// delete
		RowButton("b.txt");
		Popup(1);
		// The positive button confirms the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitNames("Documents", "Music", "New", "Others", "Photos", "Videos", "a.txt");
		assertFalse(Data("b.txt").exists());
	}

	@Test
	public void folderActionsOnThePhone() throws IOException {
		Put(Data("A/x.txt"), 1);
		StartApp();
		Local(0);
		WaitNames("A", "Documents", "Music", "Others", "Photos", "Videos");
		// a new folder with a taken name
		Folder(2).performClick();
		Popup(0);
		Input("A");
		// The title of the failure alert is "Operation failed."
		assertEquals("Operation failed.", Alert("Folder already exists."));
		// rename a folder from its row, then move it into Others
		RowButton("A");
		// In a folder's popup, Rename is item 3; in a file's popup it is item 4.
		Popup(3);
		Input("B");
		WaitNames("B", "Documents", "Music", "Others", "Photos", "Videos");
		RowButton("B");
		Popup(1);
		assertEquals("Move", ((TextView) Tool(1)).getText().toString());
		ClickRow("Others");
		WaitPath("/Local Files/Others");
		Tool(1).performClick();
		WaitNames("B");
		// rename the folder shown, from the folder bar
		ClickRow("B");
		WaitNames("x.txt");
		Folder(2).performClick();
		Popup(1);
		Input("C");
		// Renaming the folder shown updates the path in the folder bar, and its contents stay
		// listed.
		WaitPath("/Local Files/Others/C");
		WaitNames("x.txt");
		// delete a folder with its contents
		Folder(0).performClick();
		WaitPath("/Local Files/Others");
		RowButton("C");
		Popup(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitNames();
		assertFalse(Data("Others/C").exists());
	}

	@Test
	public void uploadPutsEachFileInTheFolderForItsType() throws IOException {
		// The sizes all differ, so each WaitFile identifies its own file.
		Put(Data("Music/a.mp3"), 3000);
		Put(Data("b.mp3"), 2000);
		Put(Data("c.jpg"), 3000);
		Put(Data("d.pdf"), 4000);
		Put(Data("e.xyz"), 5000);
		Put(Data("f.txt"), 6000);
		Put(Data("g.mp4"), 7000);
		Put(Data("h.png"), 8000);
		StartApp();
		// one file, selected with its transfer button on the Music page
		Local(1);
		WaitNames("a.mp3");
		// On a typed page, the row button selects the file for upload directly instead of opening
		// a popup.
		RowButton("a.mp3");
		assertEquals("Upload", ((TextView) Tool(1)).getText().toString());
		Tool(1).performClick();
		WaitFile(new File(SHARE, "Music/a.mp3"), 3000);
		WaitQueue();
		// select all on All Files
		Local(0);
		WaitNames("Documents", "Music", "Others", "Photos", "Videos", "b.mp3", "c.jpg", "h.png", "g.mp4", "d.pdf", "f.txt", "e.xyz");
		RowButton("c.jpg");
		// Popup item 5 starts selection mode, then the toolbar selects all and uploads.
		Popup(5);
		Tool(0).performClick();
		Tool(1).performClick();
		// queued rows show their transfer state in place of the time stamp, the last one longest
		WaitFor(() -> Texts(Row("e.xyz")).contains("Processing…"), 10000);
		WaitFile(new File(SHARE, "Music/b.mp3"), 2000);
		WaitFile(new File(SHARE, "Photos/c.jpg"), 3000);
		WaitFile(new File(SHARE, "Documents/d.pdf"), 4000);
		// A type with no page of its own goes to Others, and f.txt counts as a document.
		WaitFile(new File(SHARE, "Others/e.xyz"), 5000);
		WaitFile(new File(SHARE, "Documents/f.txt"), 6000);
		WaitFile(new File(SHARE, "Videos/g.mp4"), 7000);
		WaitFile(new File(SHARE, "Photos/h.png"), 8000);
		// the share's Music page lists them
		Bar(1).performClick();
		WaitFor(() -> Current() instanceof MainMenu, 10000);
		// Row 1 of the main menu is the share's Music page.
		ClickRow(0, 1);
		WaitNames("a.mp3", "b.mp3");
	}

	@Test
	public void uploadsGoOnAfterACancelledCaptureAndAFailedUpload() throws IOException {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Put(Data("Music/a.mp3"), 1000);
		Put(Data("Music/b.mp3"), 2000);
		StartApp();
		Local(1);
		WaitNames("a.mp3", "b.mp3");
		// a cancelled photo leaves no path behind: the next upload takes the selected file
		Bar(3).performClick();
		Popup(0);
		// A cancelled capture returns no data.
		Result(shadowOf(acty).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
		// Deleted after it was listed, so its upload has nothing to send.
		Data("Music/a.mp3").delete();
		RowButton("a.mp3");
		Tool(1).performClick();
		// a file gone before its upload fails; the transfer leaves the queue, the page reloads
		assertEquals("System Error", Alert("Upload failed."));
		WaitNames("b.mp3");
		RowButton("b.mp3");
		Tool(1).performClick();
		WaitFile(new File(SHARE, "Music/b.mp3"), 2000);
	}

	/** Host setup: the media provider as far as the app and the camera use it: scanned files, each with its Uri, images by table. */
	public static class Media extends ContentProvider {
		private final List<String> aPath = new ArrayList<String>();
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String _sMethod, String _sArg, Bundle _extras) {
			aPath.add(_sArg);
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + aPath.size()));
			return b;
		}
		@Override public Cursor query(Uri _u, String[] _aCol, String _s, String[] _aArg, String _sOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "date_modified", "_size" });
			for (int i = 0; i < aPath.size(); i++) {
				File f = new File(aPath.get(i));
				// A row matches its own file Uri, or is any .jpg when the images table is queried;
				// && binds tighter than ||.
				if (_u.getPath().equals("/external/file/" + (i + 1)) || _u.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && f.getName().endsWith(".jpg"))
					c.addRow(new Object[] { i + 1, f.getPath(), f.lastModified() / 1000, f.length() });
			}
			return c;
		}
		@Override public String getType(Uri _u) { return null; }
		@Override public Uri insert(Uri _u, ContentValues _v) { return null; }
		@Override public int delete(Uri _u, String _s, String[] _a) { return 0; }
		@Override public int update(Uri _u, ContentValues _v, String _s, String[] _a) { return 0; }
	}

	/** What the camera does with a file it made: has it scanned, giving its media Uri. */
	private Uri Scan(File _f) {
		return app.getContentResolver().call(MediaStore.AUTHORITY, "scan_file", _f.getAbsolutePath(), null).getParcelable(Intent.EXTRA_STREAM);
	}

	private File Path(Uri _u) {
		try (Cursor c = app.getContentResolver().query(_u, null, null, null, null)) {
			// The first row's _data column gives the path.
			c.moveToFirst();
			return new File(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
		}
	}

	@Test
	public void cameraCapturesAreUploaded() throws IOException {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		StartApp();
		Local(0);
		WaitNames("Documents", "Music", "Others", "Photos", "Videos");
		// photo: the camera writes where EXTRA_OUTPUT points
		Bar(3).performClick();
		Popup(0);
		ShadowActivity.IntentForResult i = shadowOf(acty).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.intent.getAction());
		// The output Uri resolves through Media, so the app registered the photo's path there
		// before launching the camera; that path must lie in the data folder's Photos.
		File f = Path((Uri) i.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(Data("Photos").getAbsolutePath(), f.getParent());
		// Writes the file as the camera would before returning.
		Put(f, 6000);
		Result(i.requestCode, Activity.RESULT_OK, null);
		WaitFile(new File(SHARE, "Photos/" + f.getName()), 6000);
		// video: the camera returns its media Uri
		Bar(3).performClick();
		Popup(1);
		i = shadowOf(acty).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, i.intent.getAction());
		// Quality 1 is the high-quality setting of EXTRA_VIDEO_QUALITY.
		assertEquals(1, i.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0));
		Uri u = Scan(Put(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_1.mp4"), 7000));
		Result(i.requestCode, Activity.RESULT_OK, new Intent().setData(u));
		WaitFile(new File(SHARE, "Videos/VID_1.mp4"), 7000);
		// a capture that returns nothing
		Bar(3).performClick();
		Popup(1);
		i = shadowOf(acty).getNextStartedActivityForResult();
		// RESULT_OK with neither data nor a written file.
		Result(i.requestCode, Activity.RESULT_OK, null);
		assertEquals("System Error", Alert("Upload failed."));
	}

	@Test
	public void documentsOpenInAnotherApp() throws IOException {
		Put(Data("Documents/t.pdf"), 1);
		Put(Data("e.xyz"), 1);
		Put(new File(SHARE, "Documents/r.doc"), 1234);
		Put(new File(SHARE, "Documents/s.doc"), 1);
		StartApp();
		// local
		Local(4);
		WaitNames("t.pdf");
		ClickRow("t.pdf");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/pdf", i.getType());
		// A local document is opened through its own file Uri, without a copy.
		assertEquals(Uri.fromFile(Data("Documents/t.pdf")), i.getData());
		// no page for this type
		Local(0);
		WaitNames("Documents", "Music", "Others", "Photos", "Videos", "e.xyz");
		ClickRow("e.xyz");
		assertEquals("System Error", Alert("Unsupported file type."));
		// on the share: downloaded to the cache folder first
		Bar(1).performClick();
		WaitFor(() -> Current() instanceof MainMenu, 10000);
		ClickRow(0, 4);
		WaitNames("r.doc", "s.doc");
		// one gone from the share fails to download; the page then reloads
		new File(SHARE, "Documents/s.doc").delete();
		ClickRow("s.doc");
		assertEquals("System Error", Alert("Download failed."));
		WaitNames("r.doc");
		ClickRow("r.doc");
		WaitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000);
		i = shadowOf(app).getNextStartedActivity();
		assertEquals("application/msword", i.getType());
		// A file on the share is first downloaded into .cache under the data folder and opened
		// from there at full length.
		assertEquals(Uri.fromFile(Data(".cache/r.doc")), i.getData());
		assertEquals(1234, Data(".cache/r.doc").length());
		// the copy goes when the page resumes
		ctrlMain.pause();
		ctrlMain.resume();
		// Resuming main removes the cached copy.
		assertFalse(Data(".cache/r.doc").exists());
	}
}
