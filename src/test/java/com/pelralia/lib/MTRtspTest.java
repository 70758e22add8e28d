package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Both RTSP responders answering a small strict RTSP client on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MTRtspTest {
	private static final String SDP = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=live\r\nm=video 0 RTP/AVP 96\r\n";

	private Socket sock;
	private BufferedReader in;
	private int iCSeq;
	private long lPause; // between the lines of a request, each then sent on its own

	/** Sends one request; gives the status line, the header lines and last the body (Content-Length chars). */
	private List<String> Request(String _sMethod, String _sHeaders) throws Exception {
		String sRequest = _sMethod + " rtsp://127.0.0.1/live.sdp RTSP/1.0\r\nCSeq: " + (++iCSeq) + "\r\n" + _sHeaders + "\r\n";
		for (String s : lPause > 0 ? sRequest.split("(?<=\n)") : new String[] { sRequest }) {
			Thread.sleep(lPause);
			sock.getOutputStream().write(s.getBytes());
		}
		List<String> a = new ArrayList<String>();
		int iLength = 0;
		for (String s; (s = in.readLine()).length() > 0; a.add(s))
			if (s.startsWith("Content-Length: "))
				iLength = Integer.parseInt(s.substring(16));
		char[] ac = new char[iLength];
		for (int i = 0; i < iLength; )
			i += in.read(ac, i, iLength - i);
		a.add(new String(ac));
		assertEquals(a.toString(), "RTSP/1.0 200 OK", a.get(0));
		assertTrue(a.toString(), a.contains("CSeq: " + iCSeq));
		assertEquals(a.toString(), 1, a.stream().filter(s -> s.startsWith("Session: ")).count());
		return a;
	}

	/** Connects (the server may still be starting). */
	private void Connect(int _iPort) throws Exception {
		for (long lEnd = System.currentTimeMillis() + 5000; sock == null; Thread.sleep(50))
			try { sock = new Socket("127.0.0.1", _iPort); } catch (ConnectException _e) { if (System.currentTimeMillis() > lEnd) throw _e; }
		sock.setSoTimeout(5000);
		in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
	}

	/** Connects and runs OPTIONS to TEARDOWN. */
	private void Converse(int _iPort) throws Exception {
		Connect(_iPort);
		assertTrue(Request("OPTIONS", "").contains("Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN"));
		List<String> a = Request("DESCRIBE", "Accept: application/sdp\r\n");
		assertEquals(SDP, a.get(a.size() - 1));
		assertTrue(Request("SETUP", "Transport: RTP/AVP;unicast;client_port=5000-5001\r\n")
			.contains("Transport: RTP/AVP;unicast;client_port=5000-5001;server_port=6256-6257"));
		assertTrue(Request("PLAY", "Session: 42\r\nRange: npt=0-\r\n").contains("Session: 42"));
		Request("PAUSE", "Session: 42\r\n");
		Request("TEARDOWN", "Session: 42\r\n");
	}

	@Test
	public void taskAnswersAClientUntilTeardownAndTellsOfPlay() throws Exception {
		List<Object> aPlay = new ArrayList<Object>();
		MTRtspTask task = new MTRtspTask() {
			@Override
			protected void onProgressUpdate(Object... _a) {
				aPlay.addAll(Arrays.asList(_a));
			}
		};
		task.execute(null, "127.0.0.1", 8554, SDP);
		Converse(8554);
		AssertFinished(task);
		assertEquals(Arrays.asList(MTRtspTask.METHOD_PLAY, "127.0.0.1"), aPlay);
	}

	private void AssertFinished(MTRtspTask _task) throws Exception {
		for (long lEnd = System.currentTimeMillis() + 5000; _task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < lEnd; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AsyncTask.Status.FINISHED, _task.getStatus());
	}

	@Test
	public void taskAnswersRequestsThatArriveLineByLine() throws Exception {
		lPause = 120;
		taskAnswersAClientUntilTeardownAndTellsOfPlay();
	}

	@Test
	public void taskEndsWhenTheClientLeavesWithoutTeardown() throws Exception {
		MTRtspTask task = new MTRtspTask();
		task.execute(null, "127.0.0.1", 8556, SDP);
		Connect(8556);
		Request("OPTIONS", "");
		sock.close();
		AssertFinished(task);
	}

	@Test
	public void run222ServesOneClientUntilTeardown() throws Exception {
		List<String> aCalls = new ArrayList<String>();
		MTRtsp rtsp = new MTRtsp("127.0.0.1", 8555, (_sFile, _sRequest, _sResponse) -> aCalls.add(_sFile + " " + _sRequest.split("\r\n")[0]));
		rtsp.SetSDP(SDP);
		Thread th = new Thread(rtsp::run222);
		th.start();
		Converse(8555);
		th.join(5000);
		assertFalse(th.isAlive());
		assertEquals("[live.sdp OPTIONS, live.sdp DESCRIBE, live.sdp SETUP, live.sdp PLAY, live.sdp PAUSE, live.sdp TEARDOWN]", aCalls.toString());
	}

	@Test
	public void run222AnswersRequestsThatArriveLineByLine() throws Exception {
		lPause = 120;
		run222ServesOneClientUntilTeardown();
	}

	@Test
	public void run222EndsWhenTheClientLeavesWithoutTeardown() throws Exception {
		Thread th = new Thread(new MTRtsp("127.0.0.1", 8557, null)::run222);
		th.start();
		Connect(8557);
		Request("OPTIONS", "");
		sock.close();
		th.join(5000);
		assertFalse(th.isAlive());
	}
}
