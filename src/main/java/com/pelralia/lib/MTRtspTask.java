/*
 * Serves one RTSP client over one TCP connection on the AsyncTask's background thread.
 * doInBackground binds a ServerSocket, accepts a single connection, closes the listener, then
 * polls ReadMethod for a request line about every 100 ms. For each recognised request it reads the
 * header lines, builds a fixed reply for that method, and SendResponse writes it with the status,
 * CSeq and Session lines. PLAY reports the client's address through publishProgress. TEARDOWN, end
 * of stream or an I/O error cancels the task, and onCancelled, also reached through onPostExecute,
 * closes the streams and sockets.
 */
package com.pelralia.lib;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MTRtspTask extends AsyncTask<Object, Object, Void>
{
	public static final int METHOD_OPTIONS	= 1;
	public static final int METHOD_DESCRIBE	= 2;
	public static final int METHOD_SETUP	= 3;
	public static final int METHOD_PLAY		= 4;
	public static final int METHOD_PAUSE	= 5;
	public static final int METHOD_TEARDOWN	= 6;
	/**
	 * Indexed by method constant minus one, so the order must match METHOD_OPTIONS to
	 * METHOD_TEARDOWN; ReadMethod matches request lines against these by prefix.
	 */
	public static final String[] METHODS	= {
		"OPTIONS",
		"DESCRIBE",
		"SETUP",
		"PLAY",
		"PAUSE",
		"TEARDOWN",
	};
	
	private static final int RX_BUFFER_SIZE = 8192;
	private static final int TX_BUFFER_SIZE = 8192;
	
	public static final String CRLF			= "\r\n";
	private static final String RTSP_OK		= "RTSP/1.0 200 OK";
	
	private int iMethod;
	private int iLocalPort = 6256; // RTP pair given in SETUP replies, as in MTRtsp
	private String sCSeq;
	private String sRequest;
	private String sParam;
	private String sResponse;
	private String sSession;
	private String sSDP;
	private String sFileName;
	private String sRemoteIP;
	
	private InputStreamReader strmReader;
	private BufferedReader buffReader;
	private BufferedWriter buffWriter;
	private Socket sockRemote;
	private ServerSocket sockServer;
	
	@Override
	protected Void doInBackground(Object... _objs)
	{
		try
		{
			// Parameters are the bind host at index 1, the port as an Integer at index 2 and the
			// SDP text for DESCRIBE replies at index 3.
			String sHost = (String)_objs[1];
			int iPort = (Integer)_objs[2];
			sSDP = (String)_objs[3];
			
			sockServer = new ServerSocket(iPort, 0, InetAddress.getByName(sHost));
			Log.d("MTRtspTask", "ServerSocket Created");
			
			sockServer.setReceiveBufferSize(RX_BUFFER_SIZE);
			sockRemote = sockServer.accept();
			sockRemote.setSendBufferSize(TX_BUFFER_SIZE);
			// Only one client is served: the listener closes right after accept, so no further
			// connections are accepted.
			sockServer.close();
			sockServer = null;
			InetAddress ia = sockRemote.getInetAddress();
			sRemoteIP = ia.getHostAddress();
			Log.d("MTRtspTask", "RemoteSocket Connected");
			strmReader = new InputStreamReader(sockRemote.getInputStream());
			if (strmReader != null)
			{
				buffReader = new BufferedReader(strmReader);
				if (buffReader != null)
				{
					buffWriter = new BufferedWriter(new OutputStreamWriter(sockRemote.getOutputStream()));
					if (buffWriter != null)
					{
						String s;
						int i;
						int j;
						SimpleDateFormat df;
						while (!isCancelled())
						{
							if (ReadMethod() > 0)
							{
								sRequest	= "";
								sParam		= "";
								sResponse	= "";
								sCSeq		= "";
								sSession	= "";
								// Header lines before CSeq go to sRequest, and the loop stops at
								// CSeq so the rest can be scanned for Session; a blank line before
								// any CSeq leaves sCSeq empty, and the request then gets no reply.
								while ((s = buffReader.readLine()) != null && s.length() > 0) // waits for lines still on their way
								{
									sRequest += s + CRLF;
									if (s.indexOf("CSeq: ") == 0)
									{
										sCSeq = s;
										break;
									}
								}
								if (sCSeq.length() > 0)
								{
									String sDate = "";
									try
									{
										df = new SimpleDateFormat("d MMM yyyy HH:mm:ssZ", Locale.US);
										s = df.format(new Date());
										if (s != null)
										{
											sDate = "Date: " + s + CRLF;
										}
									}
									catch (IllegalArgumentException _e)
									{
										_e.printStackTrace();
									}
									while ((s = buffReader.readLine()) != null) // up to the blank line that ends the request
									{
										sParam += s + CRLF;
										if (s.indexOf("Session: ") == 0)
										{
											// 9 is the length of "Session: ", so only the id is
											// kept and later echoed back.
											sSession = s.substring(9);
										}
										if (s.length() == 0)
										{
											break;
										}
									}
									if (sSession.length() == 0)
									{
										// A client without a Session header gets a new id from the
										// clock, so every reply, even to OPTIONS, carries a
										// Session line.
										sSession = String.valueOf(System.currentTimeMillis());
									}
									switch (iMethod)
									{
										case METHOD_OPTIONS:
											sResponse =
													"Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN" + CRLF +
													"Server: MTRtsp 1.0"
													;
											break;
										case METHOD_DESCRIBE:
											sResponse =
													sDate +
													"Content-Type: application/sdp" + CRLF +
													"Content-Length: " + String.valueOf(sSDP.length()) + CRLF +
													CRLF +
													sSDP
													;
											break;
										case METHOD_SETUP:
											i = sParam.indexOf("Transport: ");
											if (i >= 0)
											{
												j = sParam.indexOf(CRLF, i + 1);
												// Echoes the client's Transport line with the server
												// pair appended, e.g. "Transport:
												// RTP/AVP;client_port=5000-5001" becomes
												// "...client_port=5000-5001;server_port=6256-6257";
												// without a Transport header sResponse stays empty.
												sResponse =
														sDate +
														(j < 0 ? sParam.substring(i) : sParam.substring(i, j)) +
														";server_port=" + String.valueOf(iLocalPort) + "-" + String.valueOf(iLocalPort + 1)
														;
											}
											break;
										case METHOD_PLAY:
											// trim drops the trailing CRLF, since SendResponse
											// ends every non-DESCRIBE reply with two.
											sResponse = sDate.trim();
											// Passes the method number and client address to
											// onProgressUpdate on the UI thread.
											publishProgress(iMethod, sRemoteIP);
											break;
										case METHOD_PAUSE:
											sResponse = sDate.trim();
											break;
										case METHOD_TEARDOWN:
											// The reply below is still sent; the cancelled flag
											// ends the outer loop afterwards.
											cancel(true);
											break;
									}
									Log.d("MTRtspTask", "C->" + METHODS[iMethod - 1] + CRLF + sRequest + sParam);
									SendResponse(sResponse);
									Log.d("MTRtspTask", "S->" + sResponse);
								}
							}
							try
							{
								Thread.sleep(100);
							}
							catch (InterruptedException _e)
							{
								_e.printStackTrace();
							}
						}
					}
				}
			}
		}
		catch (UnknownHostException _e)
		{
			_e.printStackTrace();
		}
		catch (IOException _e)
		{
			_e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onCancelled()
	{
		if (buffWriter != null)
		{
			try
			{
				buffWriter.close();
				buffWriter = null;
			}
			catch (IOException _e)
			{
				_e.printStackTrace();
			}
		}
		if (buffReader != null)
		{
			try
			{
				buffReader.close();
				buffReader = null;
			}
			catch (IOException _e)
			{
				_e.printStackTrace();
			}
		}
		if (strmReader != null)
		{
			try
			{
				strmReader.close();
				strmReader = null;
			}
			catch (IOException _e)
			{
				_e.printStackTrace();
			}
		}
		if (sockRemote != null)
		{
			try
			{
				sockRemote.close();
				sockRemote = null;
			}
			catch (IOException _e)
			{
				_e.printStackTrace();
			}
		}
		if (sockServer != null)
		{
			try
			{
				sockServer.close();
				sockServer = null;
			}
			catch (IOException _e)
			{
				_e.printStackTrace();
			}
		}
		Log.d("MTRtspTask", "ServerSocket Closed");
	}
	
	@Override
	protected void onPostExecute(Void _result)
	{
		onCancelled();
	}
	
	private int ReadMethod()
	{
		iMethod = 0;
		sFileName = "";
		try
		{
			String s, t;
			int i, j, k, l;
			if (buffReader.ready())
			{
				s = buffReader.readLine();
				if (s != null)
				{
					s = s.trim();
					t = s.toUpperCase();
					for (i = 0; i < METHODS.length; ++i)
					{
						if (t.indexOf(METHODS[i]) == 0)
						{
							iMethod = i + 1;
							j = METHODS[i].length() + 1;
							if (s.indexOf("rtsp://", j) >= 0)
							{
								k = s.indexOf(' ', j);
								if (k < 0)
								{
									k = s.length();
								}
								l = s.lastIndexOf('/', k);
								if (l >= 0)
								{
									j = l + 1;
								}
								sFileName = s.substring(j, k);
							}
							break;
						}
					}
					// An unknown method discards every line already buffered, so its headers
					// aren't taken for the next request line.
					if (iMethod == 0)
					{
						while (buffReader.ready() && buffReader.readLine() != null);
					}
				}
			}
			else
			{
				// Nothing buffered: waits up to 100 ms for a request, so that the end of the stream is seen
				sockRemote.setSoTimeout(100);
				// mark/reset lets one byte be read to test for end of stream without taking it
				// from the next request line.
				buffReader.mark(1);
				try
				{
					if (buffReader.read() < 0)
					{
						cancel(true); // the client has gone without TEARDOWN
					}
					else
					{
						buffReader.reset();
					}
				}
				catch (SocketTimeoutException _e)
				{
					// no request yet
				}
				// Restores blocking reads, so the header loops in doInBackground wait for slow
				// lines instead of timing out.
				sockRemote.setSoTimeout(0);
			}
		}
		catch (IOException _e)
		{
			_e.printStackTrace();
			cancel(true); // the connection is broken
		}
		
		return iMethod;
	}
	
	private void SendResponse(String _sParam)
	{
		try
		{
			String s;
			// DESCRIBE's text already holds the blank line and an SDP body sized by
			// Content-Length, so no CRLF pair is added; every other reply ends its last header
			// with a line break and then an empty line.
			s = RTSP_OK + CRLF +
				sCSeq + CRLF +
				(sSession.length() == 0 ? "" : "Session: " + sSession + CRLF) +
				_sParam + (iMethod == METHOD_DESCRIBE ? "" : CRLF + CRLF);
			
			buffWriter.write(s);
			buffWriter.flush();
		}
		catch (IOException _e)
		{
			_e.printStackTrace();
		}
	}
	
	public void SetSDP(String _sSDP)
	{
		sSDP = _sSDP;
	}
}
