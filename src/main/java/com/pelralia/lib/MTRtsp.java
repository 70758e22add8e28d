/*
 * Serves one RTSP client at a time: it accepts a TCP connection, reads text requests, answers
 * every recognized one with "RTSP/1.0 200 OK" plus method-specific headers, and reports each
 * exchange to an MTRtspCallback. ReadMethod parses the request line into iMethod and sFileName,
 * the request loop collects lines up to CSeq into sRequest and the remaining headers into sParam,
 * and SendResponse builds the reply from sCSeq, sSession and iMethod, so these fields must be set
 * before each SendResponse call. The same loop runs in MTRtspTask on a background thread, bound to
 * sHost, and in run222 on the calling thread. SetSDP supplies the DESCRIBE body and must be called
 * before a client sends DESCRIBE.
 */
package com.pelralia.lib;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MTRtsp
   {
   /**
    * Gets the file name from the request URL, the request text (method name, headers, and for PLAY
    * the client IP) and the reply headers; it is called on whichever thread runs the loop.
    */
   public static interface MTRtspCallback
      {
      void OnStateChanged (String _sFileName, String _sRequest, String _sResponse);
      }

   /**
    * Index i holds the method whose code is i + 1, so this order must match the METHOD_ constants;
    * the callback text also looks names up here.
    */
   public static final String [] METHODS = {"OPTIONS", "DESCRIBE", "SETUP", "PLAY", "PAUSE", "TEARDOWN"};
   public static final String CRLF = "\r\n";
   /**
    * Every reply uses this status, whatever the request.
    */
   private static final String RTSP_OK = "RTSP/1.0 200 OK";

   private static final int METHOD_OPTIONS = 1;
   private static final int METHOD_DESCRIBE = 2;
   private static final int METHOD_SETUP = 3;
   private static final int METHOD_PLAY = 4;
   private static final int METHOD_PAUSE = 5;
   private static final int METHOD_TEARDOWN = 6;

   /**
    * Buffer sizes in bytes suggested to the sockets.
    */
   private static final int TX_BUFFER_SIZE = 8192;
   private static final int RX_BUFFER_SIZE = 8192;

   private String sHost;
   private int iPort;
   /**
    * Advertised to the client as server_port in each SETUP reply; nothing here opens these ports.
    */
   private int iLocalPortStart;
   private int iLocalPortEnd;
   private String sRemoteIP;
   private int iRemotePortStart;
   private int iRemotePortEnd;
   /**
    * 0 when the last line read was not a known method, otherwise 1 to 6 as in the METHOD_
    * constants.
    */
   private int iMethod;
   private String sFileName;
   private String sSDP;
   private String sRequest;
   /**
    * The whole CSeq line, for example "CSeq: 3", echoed back unchanged by SendResponse.
    */
   private String sCSeq;
   /**
    * The value after "Session: " in the request, or the current time in milliseconds when the
    * request has none.
    */
   private String sSession;
   private String sResponse;
   /**
    * Header lines after CSeq, each ending in CRLF, including the blank line that closes the
    * request.
    */
   private String sParam;
   /**
    * Cleared by TEARDOWN, which ends the request loop after that reply is sent, and by the end or
    * failure of the client's stream.
    */
   private boolean bRunning;

   private BufferedReader buffReader;
   private BufferedWriter buffWriter;
   private Socket sockRemote;
   private OutputStreamWriter strmWriter;
   private DataOutputStream strmOutput;
   private MTRtspCallback hdlrCallback;
   private MTRtspTask asynTask;

      /**
       * Accepts one client on a background thread and serves it until TEARDOWN, the end of its
       * stream or an I/O error.
       * Its sockRemote hides the outer field of the same name.
       */
      private class MTRtspTask extends AsyncTask<Void, Void, Void>
         {
         private ServerSocket sockServer;
         private Socket sockRemote;

         @Override
         protected Void doInBackground (Void... _void)
            {
            try
               {
               // Backlog 0 lets ServerSocket pick its default. accept() then blocks until one
               // client connects; that single connection is served and the server socket stays
               // open until onCancelled or onPostExecute closes it.
               sockServer = new ServerSocket (iPort, 0, InetAddress.getByName (sHost));
               // Set on the server socket so that the accepted socket starts with this receive
               // buffer size.
               sockServer.setReceiveBufferSize (MTRtsp.RX_BUFFER_SIZE);
               sockRemote = sockServer.accept();
               sockRemote.setSendBufferSize (MTRtsp.TX_BUFFER_SIZE);
               // Kept so that PLAY can add the client address to the callback text.
               sRemoteIP = sockRemote.getInetAddress().getHostAddress();
               InputStreamReader ir = new InputStreamReader (sockRemote.getInputStream());
               if (ir != null)
                  {
                  buffReader = new BufferedReader (ir);
                  if (buffReader != null)
                     {
                     buffWriter = new BufferedWriter (new OutputStreamWriter (sockRemote.getOutputStream()));
                     if (buffWriter != null)
                        {
                        try           /* enclose in try/catch block to close Reader/Writer under any scenario */
                           {
                           // ReadMethod waits for each request; the loop pauses 100 ms between them.
                           for (bRunning = true; bRunning; )
                              {
                              // A positive result means the request line was consumed and
                              // recognized; otherwise this pass only sleeps.
                              if (ReadMethod() > 0)
                                 {
                                 // Cleared per request so that values from the previous request
                                 // never reach SendResponse or the callback.
                                 sRequest = "";
                                 sParam = "";
                                 sResponse = "";
                                 sCSeq = "";
                                 sSession = "";
                                 /* read whole request */
                                 while (true)   /* up to CSeq, waiting for lines still on their way */
                                    {
                                    final String sLine = buffReader.readLine();
                                    // A blank line or end of stream before CSeq leaves sCSeq
                                    // empty, so the request is dropped without a reply.
                                    if (sLine == null || sLine.length() == 0)
                                       break;
                                    sRequest += sLine + CRLF;
                                    // Case-sensitive prefix match: "CSeq: 2" ends this loop,
                                    // "cseq: 2" is kept as an ordinary line.
                                    if (sLine.indexOf ("CSeq: ") == 0)
                                       {
                                       sCSeq = sLine;
                                       break;
                                       }
                                    }
                                 if (sCSeq.length() > 0)
                                    {
                                    String sHeader = "";
                                    /* construct dynamic Date */
                                    try
                                       {
                                       // Day, English month abbreviation, year, 24-hour time and
                                       // numeric zone offset, with Locale.US fixing the month
                                       // names whatever the device language.
                                       SimpleDateFormat df = new SimpleDateFormat ("d MMM yyyy HH:mm:ssZ", Locale.US);
                                       final String sDate = df.format (new Date());
                                       if (sDate != null)
                                          sHeader = "Date: " + sDate + CRLF;
                                       }
                                    catch (IllegalArgumentException _e)
                                       {
                                       _e.printStackTrace();
                                       }
                                    /* handle header section */
                                    while (true)   /* up to the blank line that ends the request */
                                       {
                                       final String sLine = buffReader.readLine();
                                       if (sLine == null)
                                          break;
                                       // The blank line is appended too, so sParam ends with CRLF
                                       // CRLF; its end-of-line marks are what SETUP searches for.
                                       sParam += sLine + CRLF;
                                       if (sLine.indexOf ("Session: ") == 0)
                                          sSession = sLine.substring (9);
                                       if (sLine.length() == 0)
                                          break;
                                       }
                                    // With no Session header each reply gets a new time-based id,
                                    // so SendResponse always sends a Session line from this loop.
                                    if (sSession.length() == 0)
                                       sSession = String.valueOf (System.currentTimeMillis());
                                    /* generate response */
                                    switch (iMethod)
                                       {
                                       case METHOD_OPTIONS :
                                          // OPTIONS is the only reply without a Date line.
                                          sResponse = "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN" + CRLF + "Server: MTRtsp 1.0";
                                          break;
                                       case METHOD_DESCRIBE :
                                          // Content-Length counts the characters of sSDP; a null
                                          // sSDP throws NullPointerException here, which the
                                          // IOException handlers do not catch.
                                          sResponse = sHeader + "Content-Type: application/sdp" + CRLF + "Content-Length: " + 
                                             String.valueOf (sSDP.length()) + CRLF + CRLF + sSDP;
                                          break;
                                       case METHOD_SETUP :
                                          // Copies the client's Transport line and appends the
                                          // fixed ports, so "Transport:
                                          // RTP/AVP;unicast;client_port=5000-5001" is answered
                                          // with "...client_port=5000-5001;server_port=6256-6257".
                                          // Without a Transport header the reply has only status,
                                          // CSeq and Session.
                                          final int iTransport = sParam.indexOf ("Transport: ");
                                          if (iTransport >= 0)
                                             {
                                             final int iEOL = sParam.indexOf (CRLF, iTransport + 1);
                                             sResponse = sHeader + 
                                             ((iEOL < 0) ? sParam.substring (iTransport) : sParam.substring (iTransport, iEOL)) + ";server_port=" + 
                                                String.valueOf (iLocalPortStart) + "-" + String.valueOf (iLocalPortEnd); 
                                             }
                                          break;
                                       case METHOD_PLAY :
                                          // The client IP is added only to the text passed to the
                                          // callback.
                                          sRequest = "IP: " + sRemoteIP + CRLF + sRequest;
                                          // The Date line is trimmed of its CRLF because
                                          // SendResponse appends CRLF CRLF after _sParam.
                                          sResponse = sHeader.trim();
                                          break;
                                       case METHOD_PAUSE :
                                          sResponse = sHeader.trim();
                                          break;
                                       case METHOD_TEARDOWN :
                                          // The empty reply is still sent; the loop ends after
                                          // this pass's sleep.
                                          bRunning = false;
                                          break;
                                       }
                                    /* send it out */
                                    SendResponse (sResponse);
                                    if (hdlrCallback != null)
                                       {
                                       synchronized (this)
                                          {
                                          // Here this is the task object; sRequest lacks the
                                          // request line, which ReadMethod consumed, so the method
                                          // name is prefixed instead.
                                          hdlrCallback.OnStateChanged (sFileName, METHODS [iMethod - 1] + CRLF + sRequest + sParam, sResponse);
                                          }
                                       }
                                    }
                                 }
                              try
                                 {
                                 // Runs after every pass; when ReadMethod found nothing buffered
                                 // it has already waited for data, and this pause comes before the
                                 // line is read on the next pass.
                                 Thread.sleep (100);
                                 }
                              catch (InterruptedException _e)
                                 {
                                 _e.printStackTrace();
                                 }
                              }
                           }
                        catch (IOException _e)
                           {
                           // A read error leaves the loop; the streams and socket are still closed
                           // below.
                           _e.printStackTrace();
                           }
                        /* close objects created */
                        try
                           {
                           // Writer first, then reader; each close is tried even if the other
                           // fails.
                           buffWriter.close();
                           buffWriter = null;
                           }
                        catch (IOException _e)
                           {
                           _e.printStackTrace();
                           }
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
                     }
                  ir.close();
                  }
               // Reached only when the loop ended without an exception escaping; the server socket
               // is closed separately by onPostExecute.
               sockRemote.close();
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
            // Releases the listening port; the field is cleared so a second call does nothing.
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
            }

         @Override
         protected void onPostExecute (Void _void)
            {
            // Shares the cleanup with onCancelled so the server socket is closed however the task
            // ends.
            onCancelled();
            }
         }

   /**
    * Only stores settings; no socket is opened until a loop runs.
    */
   public MTRtsp (String _sHost, int _iPort, MTRtspCallback _callback)
      {
      sHost = _sHost;
      iPort = _iPort;
      iLocalPortStart = 6256;
      iLocalPortEnd = 6257;
      hdlrCallback = _callback;
      }

   /**
    * Runs the same request loop synchronously, blocking the caller until the session ends. Unlike
    * MTRtspTask it binds iPort on all local addresses, ignoring sHost, and closes the server
    * socket right after the first accept, so only one client is ever served.
    */
   public void run222()
      {
      try
         {
         ServerSocket sockServer = new ServerSocket (iPort);
         sockServer.setReceiveBufferSize (RX_BUFFER_SIZE);
         sockRemote = sockServer.accept();
         sockRemote.setSendBufferSize (TX_BUFFER_SIZE);
         // Closing the listener here frees the port for others while the accepted connection stays
         // open.
         sockServer.close();
         if (sockRemote != null)
            {
            InetAddress ia = sockRemote.getInetAddress();
            sRemoteIP = ia.getHostAddress();
            InputStreamReader ir = new InputStreamReader (sockRemote.getInputStream());
            if (ir != null)
               {
               buffReader = new BufferedReader (ir);
               if (buffReader != null)
                  {
                  buffWriter = new BufferedWriter (new OutputStreamWriter (sockRemote.getOutputStream()));
                  if (buffWriter != null)
                     {
                     try           /* enclose in try/catch block to close Reader/Writer under any scenario */
                        {
                        for (bRunning = true; bRunning; )
                           {
                           if (ReadMethod() > 0)
                              {
                              sRequest = "";
                              sParam = "";
                              sResponse = "";
                              sCSeq = "";
                              sSession = "";
                              /* read whole request */
                              while (true)   /* up to CSeq, waiting for lines still on their way */
                                 {
                                 final String sLine = buffReader.readLine();
                                 if (sLine == null || sLine.length() == 0)
                                    break;
                                 sRequest += sLine + CRLF;
                                 if (sLine.indexOf ("CSeq: ") == 0)
                                    {
                                    sCSeq = sLine;
                                    break;
                                    }
                                 }
                              // Without a CSeq line nothing is sent and the callback is not
                              // called.
                              if (sCSeq.length() > 0)
                                 {
                                 String sHeader = "";
                                 /* construct dynamic Date */
                                 try
                                    {
                                    SimpleDateFormat df = new SimpleDateFormat ("d MMM yyyy HH:mm:ssZ", Locale.US);
                                    final String sDate = df.format (new Date());
                                    if (sDate != null)
                                       sHeader = "Date: " + sDate + CRLF;
                                    }
                                 catch (IllegalArgumentException _e)
                                    {
                                    _e.printStackTrace();
                                    }
                                 /* handle header section */
                                 while (true)   /* up to the blank line that ends the request */
                                    {
                                    final String sLine = buffReader.readLine();
                                    if (sLine == null)
                                       break;
                                    sParam += sLine + CRLF;
                                    if (sLine.indexOf ("Session: ") == 0)
                                       sSession = sLine.substring (9);
                                    if (sLine.length() == 0)
                                       break;
                                    }
                                 if (sSession.length() == 0)
                                    sSession = String.valueOf (System.currentTimeMillis());
                                 /* generate response */
                                 switch (iMethod)
                                    {
                                    case METHOD_OPTIONS :
                                       sResponse = "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN" + CRLF + "Server: MTRtsp 1.0";
                                       break;
                                    case METHOD_DESCRIBE :
                                       sResponse = sHeader + "Content-Type: application/sdp" + CRLF + "Content-Length: " + 
                                          String.valueOf (sSDP.length()) + CRLF + CRLF + sSDP;
                                       break;
                                    case METHOD_SETUP :
                                       // Same Transport handling as in MTRtspTask: the client's
                                       // line is echoed with ;server_port appended.
                                       final int iTransport = sParam.indexOf ("Transport: ");
                                       if (iTransport >= 0)
                                          {
                                          final int iEOL = sParam.indexOf (CRLF, iTransport + 1);
                                          sResponse = sHeader + 
                                          ((iEOL < 0) ? sParam.substring (iTransport) : sParam.substring (iTransport, iEOL)) + ";server_port=" + 
                                             String.valueOf (iLocalPortStart) + "-" + String.valueOf (iLocalPortEnd); 
                                          }
                                       break;
                                    case METHOD_PLAY :
                                       sRequest = "IP: " + sRemoteIP + CRLF + sRequest;
                                       sResponse = sHeader.trim();
                                       break;
                                    case METHOD_PAUSE :
                                       sResponse = sHeader.trim();
                                       break;
                                    case METHOD_TEARDOWN :
                                       // TEARDOWN still gets a reply with status, CSeq and Session
                                       // before the loop stops.
                                       bRunning = false;
                                       break;
                                    }
                                 /* send it out */
                                 SendResponse (sResponse);
                                 if (hdlrCallback != null)
                                    {
                                    synchronized (this /* calling instance */)
                                       {
                                       hdlrCallback.OnStateChanged (sFileName, METHODS [iMethod - 1] + CRLF + sRequest + sParam, sResponse);
                                       }
                                    }
                                 }
                              }
                           try
                              {
                              Thread.sleep (100);
                              }
                           catch (InterruptedException _e)
                              {
                              _e.printStackTrace();
                              }
                           }
                        }
                     catch (IOException _e)
                        {
                        _e.printStackTrace();
                        }
                     /* close objects created */
                     try
                        {
                        buffWriter.close();
                        buffWriter = null;
                        }
                     catch (IOException _e)
                        {
                        _e.printStackTrace();
                        }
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
                  }
               ir.close();
               }
            // Closes the client connection once the loop and both streams are done.
            sockRemote.close();
            }
         }
      catch (IllegalBlockingModeException _e)
         {
         _e.printStackTrace();
         }
      catch (SecurityException _e)
         {
         _e.printStackTrace();
         }
      catch (SocketException _e)
         {
         _e.printStackTrace();
         }
      catch (SocketTimeoutException _e)
         {
         _e.printStackTrace();
         }
      catch (IOException _e)
         {
         _e.printStackTrace();
         }
      }

   private int ReadMethod()
      {
      iMethod = 0;
      sFileName = "";
      try
         {
         if (buffReader.ready())
            {
            String sLine = buffReader.readLine();
            if (sLine != null)
               {
               sLine = sLine.trim();
               final String sUppLine = sLine.toUpperCase();
               search: for (int i = 0; i < METHODS.length; i ++)
                  {
                  if (sUppLine.indexOf (METHODS [i]) == 0)
                     {
                     iMethod = i + 1;
                     // Skips the method name and the space after it.
                     int iStart = METHODS [i].length() + 1;
                     int iStop = -1;
                     if (sLine.indexOf ("rtsp://", iStart) >= 0)
                        {
                        /* file name contained in request */
                        iStop = sLine.indexOf (' ', iStart);
                        if (iStop < 0)
                           iStop = sLine.length();
                        int iFileName = sLine.lastIndexOf ('/', iStop);
                        if (iFileName >= 0)
                           iStart = iFileName + 1;
                        sFileName = sLine.substring (iStart, iStop);
                        }
                     break search;
                     }
                  }
               // Drops only the lines already buffered, so the headers of an unknown request are
               // not read as a new request line.
               if (iMethod == 0)    /* not recognized method, discard all headlines */
                  while (buffReader.ready())
                     {
                     sLine = buffReader.readLine();
                     if (sLine == null)
                        break;
                     }
               }
            }
         else
            {
            // Nothing buffered: waits for the next request. The end of the stream (the client has
            // gone without TEARDOWN) ends the loop as TEARDOWN does.
            buffReader.mark (1);
            // read() blocks for one character; reset() puts it back so the next pass sees the
            // whole request line, while this pass returns 0.
            if (buffReader.read() < 0)
               bRunning = false;
            else
               buffReader.reset();
            }
         }
      catch (IOException _e)
         {
         // Any read error ends the request loop.
         _e.printStackTrace();
         bRunning = false;    /* the connection is broken */
         }
      return iMethod;
      }

   /**
    * Sends the status line, then the CSeq line as received, then Session when sSession is
    * non-empty, then _sParam and a blank line; a DESCRIBE _sParam ends with its body instead.
    * Write errors are only printed, and the loop carries on.
    */
   private void SendResponse (String _sParam)
      {
      try
         {
         // For "CSeq: 1" and an OPTIONS request with no session the reply reads "RTSP/1.0 200 OK",
         // "CSeq: 1", "Session: <millis>", the Public and Server lines, then a blank line.
         // DESCRIBE skips the final CRLF pair because its _sParam already holds the blank line and
         // body.
         final String sResponse = RTSP_OK + CRLF + sCSeq + CRLF + 
            ((sSession.length() == 0) ? "" : "Session: " + sSession + CRLF) + 
            _sParam + ((iMethod == METHOD_DESCRIBE) ? "" : CRLF + CRLF);
         buffWriter.write (sResponse);
         buffWriter.flush();
         }
      catch (IOException _e)
         {
         _e.printStackTrace();
         }
      }

   /**
    * Sets the body of every later DESCRIBE reply; it must be non-null by the time a client sends
    * DESCRIBE.
    */
   public void SetSDP (String _sSDP)
      {
      sSDP = _sSDP;
      }
   }
