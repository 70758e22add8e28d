/*
 * Tests that MTHostManager finds a device at the configured IP and opens a WebDAV share for it.
 * The share's contents come from a local folder under target/device that the tests fill. Each test
 * writes the manager's two IP preferences and then builds a manager, so the preferences are set
 * before construction. The tests cover listing the share, a share folder that is missing, and a
 * host that cannot be reached.
 */
package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The host manager against the device stand-in (stubs/device). */
@RunWith(RobolectricTestRunner.class)
public class MTHostManagerTest {
	/**
	 * The folder the device serves as the disk1 share; expected paths below appear under
	 * /webdav/disk1.
	 */
	private static final File SHARE = new File("target/device/share/disk1").getAbsoluteFile();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Empties the share before each test so only the files a test creates are listed.
		Clean(SHARE);
	}

	/**
	 * Depth-first: each folder's contents are removed before the folder itself, since delete fails
	 * on a folder that is not empty.
	 */
	private static void Clean(File _dir) {
		File[] a = _dir.listFiles();
		if (a != null)
			for (File f : a) {
				Clean(f);
				f.delete();
			}
	}

	private MTHostManager Manager(String _sDefaultIP, String _sDiscoverIP) {
		// commit writes the preferences synchronously, so the manager built on the next line reads
		// the new IPs.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
			.putString("MTHostManager_DefaultIP", _sDefaultIP)
			.putString("MTHostManager_DiscoverIP", _sDiscoverIP).commit();
		return new MTHostManager(app, new View(app), 5, null, true, false);
	}

	private static void Put(String _sName) throws IOException {
		File f = new File(SHARE, _sName);
		// Three zero bytes give each file a known size of 3 to check in the listing.
		try (FileOutputStream os = new FileOutputStream(f)) { os.write(new byte[3]); }
		// Files and folders are made writable for all users, so the serving process can access
		// what the test created.
		f.setWritable(true, false);
	}

	@Test
	public void getFileIOOpensTheDeviceAndListsTheShare() throws IOException {
		File d = new File(SHARE, "Folder");
		d.mkdir();
		d.setWritable(true, false);
		Put("a.mp3");
		Put("b c.txt");
		MT_FileIO io = Manager("127.0.0.1", "127.0.0.3").GetFileIO();
		assertTrue(io instanceof MTFileWebDAV);
		assertEquals("http://127.0.0.1:8081/webdav/disk1", io.GetBasePath() + io.RootPath());
		final List<Object> a = new ArrayList<Object>();
		io.List(io.RootPath(), (List<Object> _a) -> a.addAll(_a));
		TreeSet<String> s = new TreeSet<String>();
		// Folders are marked with "/" and files with their size. The space in "b c.txt" comes back
		// unescaped in the expected set.
		for (Object o : a) s.add(((MTFileEntry) o).sPath + (((MTFileEntry) o).IsDirectory() ? "/" : " " + ((MTFileEntry) o).lSize));
		assertEquals("[/webdav/disk1/Folder/, /webdav/disk1/a.mp3 3, /webdav/disk1/b c.txt 3]", s.toString());
	}

	@Test
	public void aMissingShareReports404AndStaysOpen() {
		File away = new File(SHARE.getPath() + ".away");
		// Moving the share aside makes the device answer requests for it with 404 without stopping
		// the device.
		assertTrue(SHARE.renameTo(away));
		try {
			MTHostManager mgr = Manager("127.0.0.1", "127.0.0.3");
			MT_FileIO io = mgr.GetFileIO();
			assertNotNull(io);
			assertEquals(404, io.StatusCode());
			// A second call returns the same client rather than opening a new one after the 404.
			assertSame(io, mgr.GetFileIO());
		} finally {
			// Moves the folder back even when an assertion fails, so later tests find the share.
			away.renameTo(SHARE);
		}
	}

	@Test
	public void anUnreachableHostGivesNoFileIO() {
		MTHostManager mgr = Manager("127.0.0.2", "127.0.0.3");
		assertNull(mgr.GetFileIO());
		assertNull(mgr.mt_Host);
	}
}
