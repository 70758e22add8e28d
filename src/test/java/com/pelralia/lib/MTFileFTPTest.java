package com.pelralia.lib;

import static org.junit.Assert.assertEquals;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** MTFileFTP against an in-process FTP server on 127.0.0.1:21 (active mode, as the class uses). */
@RunWith(RobolectricTestRunner.class)
public class MTFileFTPTest {
	private FtpServer server;

	@Before
	public void setUp() throws Exception {
		// Builds the served tree anew for each test: pub holds an .mp3, a .txt and a Sub folder
		// with another .mp3. mkdirs and createNewFile leave existing entries as they are, so
		// reruns are harmless.
		File root = new File("target/ftp").getAbsoluteFile();
		new File(root, "pub/Sub").mkdirs();
		for (String s : new String[] { "pub/song.mp3", "pub/notes.txt", "pub/Sub/deep.mp3" })
			new File(root, s).createNewFile();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		// Port 21 matches the client URLs, which name no port.
		lf.setServerAddress("127.0.0.1");
		lf.setPort(21);
		sf.addListener("default", lf.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		// Both accounts share one password and one home root, so "/pub" resolves to target/ftp/pub
		// whichever account logs in.
		for (String s : new String[] { "anonymous", "user" }) {
			BaseUser u = new BaseUser();
			u.setName(s);
			u.setPassword("pw");
			u.setHomeDirectory(root.getPath());
			um.save(u);
		}
		sf.setUserManager(um);
		// The folder /odd lists one entry whose date no parser reads.
		sf.getFtplets().put("odd", new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession _s, FtpRequest _r) throws IOException {
				// Only a LIST of "/odd/" is intercepted, and that folder does not exist on disk.
				// The expected result in anEntryWithAnUnreadableDateIsListed therefore depends on
				// the client sending the folder with a trailing slash.
				if (!"LIST".equals(_r.getCommand()) || !"/odd/".equals(_r.getArgument()))
					return FtpletResult.DEFAULT;
				try {
					// Follows the FTP reply order the client waits for: 150 before the data, the
					// listing line over the data connection, the data connection closed, then 226.
					_s.write(new DefaultFtpReply(150, "List"));
					_s.getDataConnection().openConnection().transferToClient(_s, "-rw-r--r-- 1 u g 5 Xyz 99 99:99 odd.mp3\r\n");
					_s.getDataConnection().closeDataConnection();
					_s.write(new DefaultFtpReply(226, "Done"));
				} catch (Exception _e) { throw new IOException(_e); }
				// SKIP stops the server from running its own LIST after this reply has already
				// been sent.
				return FtpletResult.SKIP;
			}
		});
		server = sf.createServer();
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Lists through MT_FileIO.List and gives "name/" for folders, "name" for files. */
	private static TreeSet<String> List(MT_FileIO _io, String _sPath, int _iType, boolean _bSub) throws Exception {
		// The callback may run on another thread; completing a future lets the test block on the
		// result.
		CompletableFuture<List<Object>> f = new CompletableFuture<List<Object>>();
		_io.List(_sPath, _iType, _bSub, f::complete);
		TreeSet<String> a = new TreeSet<String>();
		// The 10-second timeout makes a callback that never arrives fail the test instead of
		// hanging it. The TreeSet sorts names, so the order the server lists them in does not
		// matter.
		for (Object o : f.get(10, TimeUnit.SECONDS))
			a.add(((MTFileEntry) o).sName + (((MTFileEntry) o).IsDirectory() ? "/" : ""));
		return a;
	}

	@Test
	public void listsAFolderAnonymouslyAndByTypeWithAUser() throws Exception {
		// Built with an empty user name and password; the server has an anonymous account, and all
		// three pub entries are expected back.
		MTFileFTP ftp = new MTFileFTP(RuntimeEnvironment.getApplication(), "ftp://127.0.0.1", "", "", "", null, true, false);
		assertEquals("[Sub/, notes.txt, song.mp3]", List(ftp, "/pub", MTFileEntry.FILE_TYPE_ALL, false).toString());

		ftp = new MTFileFTP(RuntimeEnvironment.getApplication(), "ftp://127.0.0.1", "user", "pw", "", null, true, false);
		// The extension strings keep the leading and trailing dots exactly as the class is given
		// them.
		ftp.SetSupportedExtensions(Arrays.asList(".mp3.", ".jpg.", ".mp4.", ".txt."));
		// With the music type, notes.txt is dropped while the Sub folder stays, so filtering
		// applies to files only.
		assertEquals("[Sub/, song.mp3]", List(ftp, "/pub", MTFileEntry.FILE_TYPE_MUSIC, false).toString());
		// With subfolders on, deep.mp3 from Sub joins song.mp3 and the folder entries themselves
		// are absent.
		assertEquals("[deep.mp3, song.mp3]", List(ftp, "/pub", MTFileEntry.FILE_TYPE_MUSIC, true).toString());
		// The base path reported is an http URL that carries the user and password, not the ftp
		// URL given to the constructor.
		assertEquals("http://user:pw@127.0.0.1", ftp.GetBasePath());
	}

	@Test
	public void anEntryWithAnUnreadableDateIsListed() throws Exception {
		MTFileFTP ftp = new MTFileFTP(RuntimeEnvironment.getApplication(), "ftp://127.0.0.1", "", "", "", null, true, false);
		// The entry must still appear by name even though its size/date fields hold values no date
		// can have.
		assertEquals("[odd.mp3]", List(ftp, "/odd", MTFileEntry.FILE_TYPE_ALL, false).toString());
	}

	@Test
	public void aRejectedLoginGivesAnEmptyListing() throws Exception {
		// A wrong password must still call the callback, with an empty list, within the helper's
		// timeout.
		MTFileFTP ftp = new MTFileFTP(RuntimeEnvironment.getApplication(), "ftp://127.0.0.1", "user", "wrong", "", null, true, false);
		assertEquals("[]", List(ftp, "/pub", MTFileEntry.FILE_TYPE_ALL, false).toString());
	}
}
