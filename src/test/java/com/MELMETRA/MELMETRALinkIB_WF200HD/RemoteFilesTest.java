/*
 * Exercises the remote file browser against a share folder on disk. Tests write files under SHARE,
 * start the app, open a menu row into a FileList page, then compare the listing's names, header
 * and dialogs with what should show. Row, header and toolbar helpers reach views by child position
 * and private fields by name, so they depend on FileList's layout and field names. Downloads land
 * under MTUtil.sAppDataPath in a folder per type. Some tests cancel the heartbeat timer and send
 * heartbeat broadcasts themselves to control when transfers start and end.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelralia.lib.MTFileEntry;
import com.pelralia.lib.MTListView;
import com.pelralia.lib.MTPopup;
import com.pelralia.lib.MTUtil;

import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class RemoteFilesTest extends AppTestCase {

	@Before
	public void cleanShare() {
		// Every test starts from an empty share, so expected listings hold only what the test
		// puts.
		Clean(SHARE);
	}

	@Test
	public void allFilesListsTheRootOpensAFolderGoesBackAndReloads() throws Exception {
		Put("b.txt", 5); Put("a.mp3", 5); Put("Zoo/c.jpg", 5); Put("Alpha/d.pdf", 5);
		StartApp();
		OpenRow(0);
		Shows("Alpha", "Zoo", "a.mp3", "b.txt");
		assertEquals("/", Header());
		ClickRow("Alpha");
		Shows("d.pdf");
		assertEquals("/Alpha", Header());
		// Header button 0 goes up to the parent folder.
		HeaderButton(0);
		Shows("Alpha", "Zoo", "a.mp3", "b.txt");
		Put("Beta/e.pdf", 5);
		// The reload button relists the current folder, picking up Beta created on disk after the
		// first listing.
		Toolbar("imgvReload");
		Shows("Alpha", "Beta", "Zoo", "a.mp3", "b.txt");
	}

	@Test
	public void typePagesListTheirFilesFromEveryFolder() throws Exception {
		Put("Music/a.mp3", 5); Put("x/y/b.mp3", 5); Put("c.jpg", 5); Put("x/d.png", 5);
		Put("Videos/e.avi", 5); Put("f.pdf", 5); Put("x/y/g.txt", 5); Put("h.bin", 5);
		StartApp();
		// Each entry holds the header path, then the expected names. Menu rows 1 to 4 gather files
		// of one type from every folder, e.g. b.mp3 from x/y; h.bin matches no type and shows
		// nowhere.
		String[][] a = { { "/Music", "a.mp3", "b.mp3" }, { "/Photos", "c.jpg", "d.png" }, { "/Videos", "e.avi" }, { "/Documents", "f.pdf", "g.txt" } };
		for (int i = 0; i < a.length; i++) {
			OpenRow(i + 1);
			Shows(Arrays.copyOfRange(a[i], 1, a[i].length));
			assertEquals(a[i][0], Header());
			// OpenRow clicks in the current page's list, so the main menu must be back before the
			// next row.
			Toolbar("imgvMainMenu");
			WaitFor(() -> Current() instanceof MainMenu, 5000);
		}
	}

	@Test
	public void aFolderTheDeviceCannotListLeavesTheOtherFoldersOnATypePage() throws Exception {
		Put("d/e/f.mp3", 5);
		// A folder that only its owner, not the device, may read.
		File m = new File(SHARE, "m");
		MkDir(m);
		// Read permission is cleared for everyone, then given back to the owner only.
		m.setReadable(false, false);
		m.setReadable(true);
		StartApp();
		OpenRow(1);
		// The Music page still shows f.mp3 from d/e although m cannot be listed.
		Shows("f.mp3");
	}

	@Test
	public void folderActionsChangeTheShareAndTheList() throws Exception {
		Put("b.txt", 5); Put("a.mp3", 5); Put("Zoo/x.jpg", 5); Put("Alpha/d.pdf", 5);
		StartApp();
		OpenRow(0);
		Shows("Alpha", "Zoo", "a.mp3", "b.txt");
		// Header button 2 opens the shown folder's action popup; Input types into the latest alert
		// dialog and confirms.
		HeaderButton(2); Popup(R.string._NewDirectory); Input("New");
		Shows("Alpha", "New", "Zoo", "a.mp3", "b.txt");
		// Rename keeps a file's extension, so typing c turns b.txt into c.txt, while a folder
		// takes the name as typed.
		RowAction("b.txt"); Popup(R.string._Rename); Input("c");
		Shows("Alpha", "New", "Zoo", "a.mp3", "c.txt");
		RowAction("Zoo"); Popup(R.string._Rename); Input("Zed");
		Shows("Alpha", "New", "Zed", "a.mp3", "c.txt");
		RowAction("a.mp3"); Popup(R.string._Copy);
		ClickRow("Alpha");
		Shows("d.pdf");
		// The toolbar action pastes the copied a.mp3 into the folder being shown, and the root
		// still keeps its own a.mp3.
		Toolbar("txtvAction");
		Shows("a.mp3", "d.pdf");
		HeaderButton(2); Popup(R.string._Rename); Input("Beta");
		// Renaming the open folder changes the header to the new path.
		WaitFor(() -> "/Beta".equals(Header()), 10000);
		HeaderButton(0);
		Shows("Beta", "New", "Zed", "a.mp3", "c.txt");
		RowAction("c.txt"); Popup(R.string._Move);
		ClickRow("Beta");
		Shows("a.mp3", "d.pdf");
		Toolbar("txtvAction");
		Shows("a.mp3", "d.pdf", "c.txt");
		HeaderButton(0);
		Shows("Beta", "New", "Zed", "a.mp3");
		RowAction("Zed"); Popup(R.string._Delete);
		// Delete asks for confirmation before removing Zed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shows("Beta", "New", "a.mp3");
		RowAction("New"); Popup(R.string._Move);
		ClickRow("Beta");
		Shows("a.mp3", "d.pdf", "c.txt");
		Toolbar("txtvAction");
		Shows("New", "a.mp3", "d.pdf", "c.txt");
		HeaderButton(0);
		Shows("Beta", "a.mp3");
		// Tree sorts by name, so this order differs from the listing's type order.
		assertEquals("[Beta, a.mp3][New, a.mp3, c.txt, d.pdf]", Tree(SHARE) + Tree(new File(SHARE, "Beta")));
		// A copy onto an existing name fails and changes nothing.
		Put("a.mp3", 7);
		RowAction("a.mp3"); Popup(R.string._Copy);
		ClickRow("Beta");
		Shows("New", "a.mp3", "d.pdf", "c.txt");
		Toolbar("txtvAction");
		WaitFor(() -> Texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("File already exists."), 10000);
		// The existing 5-byte copy in Beta is left as it was, not replaced by the 7-byte file.
		assertEquals(5, new File(SHARE, "Beta/a.mp3").length());
	}

	@Test
	public void downloadsTheSelectedFilesIntoTheirTypeFolders() throws Exception {
		Put("Music/z.mp3", 5); Put("a.mp3", 3000); Put("b.jpg", 5); Put("c.pdf", 5); Put("d.avi", 5);
		StartApp();
		OpenRow(0);
		// Files follow type order, audio, photo, video, then document, so d.avi comes before
		// c.pdf.
		Shows("Music", "a.mp3", "b.jpg", "d.avi", "c.pdf");
		RowAction("a.mp3"); Popup(R.string._Download);
		// Download from a row's popup starts selection mode with that row selected; clicking other
		// rows toggles them.
		assertEquals("[a.mp3]", Selected());
		ClickRow("c.pdf");
		assertEquals("[a.mp3, c.pdf]", Selected());
		Toolbar("imgvSelectAll");
		// Select all takes every file but not the Music folder; the next click on d.avi unselects
		// it.
		assertEquals("[a.mp3, b.jpg, d.avi, c.pdf]", Selected());
		ClickRow("d.avi");
		Toolbar("txtvAction");
		// Each file goes to the local folder of its type, and the 3000-byte a.mp3 must arrive
		// whole.
		WaitFor(() -> Local("Music/a.mp3").length() == 3000 && Local("Photos/b.jpg").length() == 5 && Local("Documents/c.pdf").length() == 5, 20000);
		assertFalse(Local("Videos/d.avi").exists());
	}

	@Test
	public void abortingARunningDownloadRemovesThePartialFile() throws Exception {
		StartBigDownload();
		ClickRow("big.mp4");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Texts(d.getWindow().getDecorView()).contains("Stop downloading?"));
		// Confirming the stop must remove the partial local file and the row's progress.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitFor(() -> !Local("Videos/big.mp4").exists() && Row(0) != null && !Progress(Row(0)), 20000);
	}

	@Test
	public void aFailedDownloadReportsAndTheNextOneStillCompletes() throws Exception {
		Put("a.mp3", 5); Put("b.mp3", 5);
		StartApp();
		OpenRow(0);
		Shows("a.mp3", "b.mp3");
		// The file is removed after it was listed, so its download fails on the device while b.mp3
		// still downloads.
		new File(SHARE, "a.mp3").delete();
		RowAction("a.mp3"); Popup(R.string._Download);
		ClickRow("b.mp3");
		Toolbar("txtvAction");
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		assertTrue(Texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Download failed."));
		WaitFor(() -> Local("Music/b.mp3").length() == 5, 20000);
	}

	@Test
	public void aDownloadCutOffMidwayReportsAndLeavesNoPartialFile() throws Exception {
		StartBigDownload();
		// The connection drops while the transfer runs.
		MTFileEntry entry = (MTFileEntry) List().Children().get(0).get(0);
		((HttpUriRequest) ReflectionHelpers.getField(entry.mt_FileTransfer, "httpDownload")).abort();
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		assertTrue(Texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Download failed."));
		assertFalse(Local("Videos/big.mp4").exists());
	}

	@Test
	public void anEmptyFileDownloads() throws Exception {
		Put("e.mp3", 0);
		StartApp();
		OpenRow(0);
		Shows("e.mp3");
		RowAction("e.mp3"); Popup(R.string._Download);
		Toolbar("txtvAction");
		MTFileEntry entry = (MTFileEntry) List().Children().get(0).get(0);
		// A zero-byte file still creates the local file, clears mt_FileTransfer and shows no error
		// dialog.
		WaitFor(() -> Local("Music/e.mp3").exists() && entry.mt_FileTransfer == null, 20000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anAbortBeforeTheDownloadRunsDownloadsNothing() throws Exception {
		Put("a.mp3", 5);
		StartApp();
		((Timer) ReflectionHelpers.getField(acty, "timrHeartBeat")).cancel();
		OpenRow(0);
		Shows("a.mp3");
		RowAction("a.mp3"); Popup(R.string._Download);
		Toolbar("txtvAction");
		MTFileEntry entry = (MTFileEntry) List().Children().get(0).get(0);
		WaitFor(() -> entry.mt_FileTransfer != null, 10000);
		// The heartbeat starts the download; its worker is held until the user has stopped it.
		List<Runnable> a = new ArrayList<Runnable>();
		// AsyncTask hands its runnable to the list instead of running it. The override is reset to
		// null at once so later tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(a::add);
		HeartBeat();
		ShadowPausedAsyncTask.overrideExecutor(null);
		ClickRow("a.mp3");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog hands the click to its listener through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The held workers run only after the stop was confirmed, so they must find the transfer
		// stopped and write nothing.
		a.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		WaitFor(() -> entry.mt_FileTransfer == null, 10000);
		assertFalse(Local("Music/a.mp3").exists());
	}

	@Test
	public void aTransferEndingWhileANewPageListsLeavesThePageItsListing() throws Exception {
		Put("a.mp3", 5);
		// Folders to walk keep the Music page's first listing running while the heartbeat comes.
		MkDir(new File(SHARE, "/d".repeat(200)));
		StartApp();
		// The test delivers the heartbeats itself.
		((Timer) ReflectionHelpers.getField(acty, "timrHeartBeat")).cancel();
		OpenRow(0);
		Shows("d", "a.mp3");
		RowAction("a.mp3"); Popup(R.string._Download);
		Toolbar("txtvAction");
		HeartBeat();
		// Child 1, because folder d sorts before the file.
		MTFileEntry entry = (MTFileEntry) List().Children().get(0).get(1);
		WaitFor(() -> Local("Music/a.mp3").length() == 5 && entry.mt_FileTransfer == null, 10000);
		Toolbar("imgvMainMenu");
		WaitFor(() -> Current() instanceof MainMenu, 5000);
		FileList page = OpenRow(1);
		while (ReflectionHelpers.getField(page, "mt_FileIO") == null) Thread.sleep(1);
		assertTrue(page.IsLoadingVisible());
		// The transfer's end, delivered by this heartbeat, must leave the Music page showing its
		// own listing and header.
		HeartBeat();
		Shows("a.mp3");
		assertEquals("/Music", Header());
	}

	@Test
	public void aMissingShareSaysNoStorageMedia() {
		File away = new File(SHARE.getPath() + ".away");
		// Renamed rather than deleted, so finally can put it back for later tests.
		assertTrue(SHARE.renameTo(away));
		try {
			StartApp();
			OpenRow(0);
			WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
			assertTrue(Texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("No storage media"));
			// After the dialog, the list's empty text shows the same message.
			WaitFor(() -> "No storage media".equals(List().EmptyTextView().getText().toString()), 5000);
		} finally {
			away.renameTo(SHARE);
		}
	}

	@Test
	public void discoveryFindsTheDeviceWhenTheDefaultHostIsUnreachable() throws Exception {
		Put("a.mp3", 5);
		// The default host does not answer, so only discovery can reach the share.
		Prefs("127.0.0.2", "127.0.0.1");
		StartApp();
		OpenRow(0);
		Shows("a.mp3");
	}

	@Test
	public void withNothingAnsweringTheConnectionErrorShows() {
		Prefs("127.0.0.2", "127.0.0.3");
		StartApp();
		OpenRow(0);
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Texts(d.getWindow().getDecorView()).containsAll(Arrays.asList("Connection failed.", "Settings", "Exit")));
		WaitFor(() -> "Connection failed.".equals(List().EmptyTextView().getText().toString()), 5000);
		// The negative button finishes the activity.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		WaitFor(() -> acty.isFinishing(), 5000);
	}

	// Share on disk

	private static String Tree(File _dir) {
		// Sorted names of the folder's entries, e.g. "[Beta, a.mp3]".
		String[] a = _dir.list();
		Arrays.sort(a);
		return Arrays.toString(a);
	}

	private static void MkDir(File _dir) {
		// Recurses to create missing parents first, then this folder, making each new folder
		// writable for everyone; existing folders are left untouched.
		if (!_dir.exists()) {
			MkDir(_dir.getParentFile());
			_dir.mkdir();
			_dir.setWritable(true, false);
		}
	}

	private static File Put(String _sPath, int _iSize) throws IOException {
		File f = new File(SHARE, _sPath);
		MkDir(f.getParentFile());
		// Writes _iSize zero bytes; size 0 gives an empty file.
		try (FileOutputStream os = new FileOutputStream(f)) { os.write(new byte[_iSize]); }
		f.setWritable(true, false);
		return f;
	}

	private static File Local(String _sPath) {
		return new File(MTUtil.sAppDataPath, _sPath);
	}

	private void Prefs(String _sDefaultIP, String _sDiscoverIP) {
		// commit stores the values synchronously, so they are in place before the app starts.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
			.putString("MTHostManager_DefaultIP", _sDefaultIP)
			.putString("MTHostManager_DiscoverIP", _sDiscoverIP).commit();
	}

	// Screens

	private void ClickChild(int _iGroup, int _iChild) {
		ExpandableListView lv = List().ListView();
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(_iGroup, _iChild)), 0);
		WaitFor(() -> true, 300);
	}

	private FileList OpenRow(int _iChild) {
		ClickChild(0, _iChild);
		WaitFor(() -> Current() instanceof FileList, 5000);
		return (FileList) Current();
	}

	private void Shows(String... _a) {
		List<String> a = Arrays.asList(_a);
		// Passes only when the names match in order, loading is hidden and the list view has one
		// more child than names, for the header row, e.g. five names need six children. On timeout
		// the error shows the names actually listed.
		try { WaitFor(() -> Names().equals(a) && !((FileList) Current()).IsLoadingVisible() && List().ListView().getChildCount() == a.size() + 1, 10000); }
		catch (AssertionError _e) { throw new AssertionError("list " + Names() + " expected " + a); }
	}

	private View Row(int _i) {
		ExpandableListView lv = List().ListView();
		// getChildAt indexes only laid-out views, so the first visible position is subtracted; a
		// row scrolled out of view gives null.
		return lv.getChildAt(lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, _i)) - lv.getFirstVisiblePosition());
	}

	private void ClickRow(String _sName) {
		ClickChild(0, Names().indexOf(_sName));
	}

	private void RowAction(String _sName) {
		((ViewGroup) ((ViewGroup) Row(Names().indexOf(_sName))).getChildAt(0)).getChildAt(2).performClick();
	}

	private void HeaderButton(int _i) {
		ExpandableListView lv = List().ListView();
		((ViewGroup) ((ViewGroup) lv.getChildAt(0)).getChildAt(0)).getChildAt(_i).performClick();
	}

	private void Popup(int _idText) {
		// Clicks the popup row whose text equals the string resource, then waits for the popup to
		// close. A label that is not there clicks nothing, and the wait for closing fails.
		WaitFor(() -> ShadowDialog.getLatestDialog() instanceof MTPopup && ShadowDialog.getLatestDialog().isShowing(), 3000);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = Find(d.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < lv.getChildCount(); i++)
			if (((TextView) lv.getChildAt(i)).getText().toString().equals(app.getString(_idText)))
				lv.performItemClick(lv.getChildAt(i), lv.getFirstVisiblePosition() + i, 0);
		WaitFor(() -> !d.isShowing(), 3000);
	}

	private void Input(String _s) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Find(d.getWindow().getDecorView(), EditText.class).setText(_s);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Starts downloading a sparse file big enough to be still running when the test steps in. */
	private void StartBigDownload() throws Exception {
		// 2000L << 20 is 2,097,152,000 bytes, set as a length without writing data, so the
		// transfer is still running when the test steps in.
		try (RandomAccessFile r = new RandomAccessFile(Put("big.mp4", 0), "rw")) { r.setLength(2000L << 20); }
		StartApp();
		OpenRow(0);
		Shows("big.mp4");
		RowAction("big.mp4"); Popup(R.string._Download);
		Toolbar("txtvAction");
		// The row shows progress as soon as the transfer starts; the file opens once the device answers.
		WaitFor(() -> Progress(Row(0)) && Local("Videos/big.mp4").exists(), 20000);
	}

	/** Runs the looper past posted steps, delivers one heartbeat, then runs it past a reload it posts. */
	private void HeartBeat() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The broadcast action is the activity's sHeartBeatID.
		app.sendBroadcast(new Intent(acty.sHeartBeatID));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private void Toolbar(String _sField) {
		((View) ReflectionHelpers.getField(Current(), _sField)).performClick();
	}

	/** The row shows a transfer's progress bar and percentage. */
	private static boolean Progress(View _row) {
		ProgressBar p = _row == null ? null : Find(_row, ProgressBar.class);
		// A null row, or one without a visible bar and a text such as 42%, reads false.
		return p != null && p.getVisibility() == View.VISIBLE && Texts(_row).stream().anyMatch(s -> s.matches("\\d+%"));
	}

	private String Header() {
		List<Object> a = List().Group();
		// The header path, e.g. "/Alpha", is the first group item; null while there is no group.
		return a.isEmpty() ? null : (String) a.get(0);
	}

	private String Selected() {
		List<String> a = new ArrayList<String>();
		// Names of entries whose bSelected flag is set, in listing order.
		for (Object o : List().Children().get(0))
			if (((MTFileEntry) o).bSelected)
				a.add(((MTFileEntry) o).sName);
		return a.toString();
	}

	private List<String> Names() {
		List<String> a = new ArrayList<String>();
		MTListView l = List();
		try {
			if (l != null && l.Children().size() > 0)
				for (Object o : l.Children().get(0))
					a.add(((MTFileEntry) o).sName);
		} catch (RuntimeException _e) {
			// The listing can change while it is read; "(changing)" never matches an expected
			// list, so Shows keeps waiting.
			a.add("(changing)");
		}
		return a;
	}
}
