/*
 * Talks WebDAV to the device over Apache HttpClient, with a fresh client for each call. Every
 * public operation calls NewClient, which clears iStatusCode and sError, builds its URL with
 * GetUrl and runs one request. It records the outcome through SetStatus or SetError and then shuts
 * the client down. Copy, Move, Rename, CreateDirectory and Delete all go through Action. Create
 * streams a local file through MTUploadEntity, Read hands back a stream that owns its connection,
 * and List parses a Depth 1 PROPFIND reply into MTFileEntry objects with MTDavHandler. Callers
 * must read iStatusCode and sError before their next call on this object, because that call resets
 * both.
 */
package com.pelralia.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelralia.lib.MTLoader.MTLoaderCallback;
import com.pelralia.lib.MTUtil.MTBooleanCallback;
import com.pelralia.lib.MTUtil.MTProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xml.sax.SAXException;

/**
 * WebDAV implementation of MT_FileIO. Paths in and out are decoded and absolute (they start with
 * sRootPath); they are percent-encoded per segment only in request URLs. iStatusCode holds the
 * HTTP status of the last request, 0 when none was answered.
 */
public class MTFileWebDAV extends MT_FileIO
{
	/**
	 * Asks only for the properties MTDavHandler reads; resourcetype is what carries the collection
	 * element that marks a folder.
	 */
	private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/><D:getcontentlength/><D:getlastmodified/></D:prop></D:propfind>";

	public MTFileWebDAV(Context _cntx, String _sHostUrl, String _sUserID, String _sPassword, String _sRootPath, String _sSingleDirectory, boolean _bHasOthersDirectory, boolean _bHideExtension)
	{
		// Host, credentials, root path and display options are all kept by MT_FileIO; this class
		// only reads them.
		super(_cntx, _sHostUrl, _sUserID, _sPassword, _sRootPath, _sSingleDirectory, _bHasOthersDirectory, _bHideExtension);
		LOG_FILE_NAME = "MTFileWebDAV";
	}

	/**
	 * A server-side copy: COPY with a Destination header, which Action sends with Overwrite F, so
	 * an existing target makes it fail instead of being replaced.
	 */
	@Override
	public boolean Copy(String _sFromPath, String _sToPath, MTBooleanCallback _callback)
	{
		LogBegin("Copy", "From.......: "+_sFromPath+"\nTo.........: "+_sToPath);
		return Action("Copy", "COPY", _sFromPath, _sToPath, _callback);
	}

	/**
	 * Uploads a local file with one PUT. The callback gets progress while MTUploadEntity writes
	 * the body, then 100 on success. OnResult is always posted to the main looper, so on the main
	 * thread it runs only after this method has returned.
	 */
	@Override
	public boolean Create(String _sFromPath, String _sToPath, final MTProgressCallback _callback)
	{
		boolean bResult = false;
		LogBegin("Create", "From..: "+_sFromPath+"\nTo....: "+_sToPath);
		File f = new File(_sFromPath);
		DefaultHttpClient client = NewClient();
		try
		{
			// A missing source sends nothing, so no empty file is left on the device.
			if(!f.isFile()) throw new FileNotFoundException(_sFromPath);
			HttpPut request = new HttpPut(GetUrl(_sToPath));
			request.setEntity(new MTUploadEntity(f, _callback));
			// A non-2xx answer returns false with sError from SetStatus; an upload aborted by the
			// callback surfaces as the InterruptedIOException from writeTo and lands in the
			// IOException catch.
			bResult = SetStatus(client.execute(request));
		}
		catch(IOException _e)              { SetError(_e); }
		catch(IllegalArgumentException _e) { SetError(_e); }
		// Runs on every path, including after an exception, so no connection outlives the call.
		client.getConnectionManager().shutdown();
		// 100 % is reported only once the device accepted the file; it marks the transfer done.
		if(bResult && _callback != null) _callback.OnProgress(f.length(), 100);
		// bResult is reassigned above, so the Runnable needs this effectively final copy.
		final boolean bPost = bResult;
		if(_callback != null) new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override public void run() { _callback.OnResult(bPost); }
		});
		LogEnd("Create", "", bResult);
		return bResult;
	}

	@Override
	public boolean CreateDirectory(String _sPath, MTBooleanCallback _callback)
	{
		LogBegin("CreateDirectory", "Path..: "+_sPath);
		return Action("CreateDirectory", "MKCOL", _sPath, null, _callback);
	}

	@Override
	public boolean Delete(String _sPath, MTBooleanCallback _callback)
	{
		LogBegin("Delete", "Path..: "+_sPath);
		return Action("Delete", "DELETE", _sPath, null, _callback);
	}

	/**
	 * The callback gets the entries, or null with sError set, synchronously on the calling thread;
	 * an empty folder gives an empty list, not null.
	 */
	@Override
	public void List(String _sPath, MTLoaderCallback _callback)
	{
		List<Object> aResult = null;
		LogBegin("List", "Path..: "+_sPath);
		// An empty path (reload after a failed connect) lists the root.
		String sPath = (_sPath == null || _sPath.length() == 0) ? sRootPath : MTUtil.RemoveTrailingFileSeparator(_sPath);
		DefaultHttpClient client = NewClient();
		try
		{
			// The trailing slash addresses the collection itself; Depth 1 returns it plus its
			// direct children, and MTDavHandler drops the entry for sPath.
			MTDavRequest request = new MTDavRequest("PROPFIND", GetUrl(sPath)+"/");
			request.setHeader("Depth", "1");
			StringEntity entity = new StringEntity(PROPFIND_BODY, "UTF-8");
			entity.setContentType("text/xml; charset=utf-8");
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			// Only a 207 multi-status with a body is parsed; any other 2xx leaves aResult null and
			// ends in the generic error below.
			if(SetStatus(response) && iStatusCode == HttpStatus.SC_MULTI_STATUS && response.getEntity() != null)
			{
				// MT_XmlHandler matches local names, so the parser must be namespace-aware.
				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				saxFactory.setNamespaceAware(true);
				MTDavHandler hdlr = new MTDavHandler(sPath);
				InputStream is = response.getEntity().getContent();
				// The content stream is closed even when parsing throws.
				try { saxFactory.newSAXParser().parse(is, hdlr); } finally { is.close(); }
				aResult = hdlr.aData;
			}
		}
		catch(IOException _e)                  { SetError(_e); }
		catch(IllegalArgumentException _e)     { SetError(_e); }
		catch(SAXException _e)                 { SetError(_e); }
		catch(ParserConfigurationException _e) { SetError(_e); }
		catch(FactoryConfigurationError _e)    { sError = _e.toString(); _e.printStackTrace(); }
		client.getConnectionManager().shutdown();
		// A failure that produced neither a status text nor an exception, such as a 2xx other than
		// 207, still gets a message, so callers can tell it apart from success.
		if(aResult == null && sError.length() == 0) sError = "Listing failed";
		if(_callback != null) _callback.OnResult(aResult);
		// -1 in the log marks a failed listing.
		LogEnd("List", "Count: "+String.valueOf(aResult == null ? -1 : aResult.size()), aResult != null);
	}

	@Override
	public boolean Move(String _sFromPath, String _sToPath, MTBooleanCallback _callback)
	{
		LogBegin("Move", "From.......: "+_sFromPath+"\nTo.........: "+_sToPath);
		return Action("Move", "MOVE", _sFromPath, _sToPath, _callback);
	}

	/**
	 * Returns a stream the caller must close, because its client stays open until then; on any
	 * failure it returns null with the client already shut down.
	 */
	@Override
	public InputStream Read(String _sPath, MTProgressCallback _callback)
	{
		InputStream isResult = null;
		LogBegin("Read", "Path: "+_sPath);
		final DefaultHttpClient client = NewClient();
		try
		{
			HttpGet request = new HttpGet(GetUrl(_sPath));
			// The caller keeps the request so it can abort the download.
			if(_callback != null) _callback.OnStart(request);
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// A non-2xx response yields null and its body is never handed out.
			if(SetStatus(response) && entity != null)
			{
				// Closing the stream also releases the connection.
				isResult = new FilterInputStream(entity.getContent())
				{
					@Override
					public void close() throws IOException
					{
						// The finally shuts the client down even if closing the content throws.
						try { super.close(); } finally { client.getConnectionManager().shutdown(); }
					}
				};
			}
		}
		catch(IOException _e)              { SetError(_e); }
		catch(IllegalArgumentException _e) { SetError(_e); }
		// Shuts down here only when no stream was handed out; otherwise the stream's close does
		// it.
		if(isResult == null) client.getConnectionManager().shutdown();
		LogEnd("Read", "", isResult != null);
		return isResult;
	}

	@Override
	public boolean Rename(String _sFromPath, String _sToPath, MTBooleanCallback _callback)
	{
		LogBegin("Rename", "From.......: "+_sFromPath+"\nTo.........: "+_sToPath);
		// _sToPath is a full path, so a rename is a move.
		return Action("Rename", "MOVE", _sFromPath, _sToPath, _callback);
	}

	/**
	 * Probes the root with a body-less Depth 0 PROPFIND. Readiness is judged from the status code
	 * alone, so a plain 200 counts as ready.
	 */
	@Override
	public boolean IsReady()
	{
		boolean bResult = false;
		LogBegin("IsReady", "Url...: "+sHostUrl+sRootPath);
		DefaultHttpClient client = NewClient();
		try
		{
			MTDavRequest request = new MTDavRequest("PROPFIND", GetUrl(sRootPath)+"/");
			request.setHeader("Depth", "0");
			SetStatus(client.execute(request));
			// 404: the device answers but has no storage media.
			bResult = (iStatusCode == HttpStatus.SC_MULTI_STATUS || iStatusCode == HttpURLConnection.HTTP_OK);
		}
		catch(IOException _e)              { SetError(_e); }
		catch(IllegalArgumentException _e) { SetError(_e); }
		client.getConnectionManager().shutdown();
		LogEnd("IsReady", "", bResult);
		return bResult;
	}

	// Private Methods

	/**
	 * Runs one request without body. With a target it is a COPY or MOVE that never overwrites.
	 */
	private boolean Action(String _sFunction, String _sMethod, String _sPath, String _sTarget, MTBooleanCallback _callback)
	{
		// Stays false when the request throws; the callback is still called, with false.
		boolean bResult = false;
		DefaultHttpClient client = NewClient();
		try
		{
			// The verb is passed through unchanged, so any WebDAV method without a body works
			// here: MKCOL, DELETE, COPY, MOVE.
			MTDavRequest request = new MTDavRequest(_sMethod, GetUrl(_sPath));
			if(_sTarget != null)
			{
				request.setHeader("Destination", GetUrl(_sTarget));
				// F makes the server refuse rather than replace an existing Destination.
				request.setHeader("Overwrite", "F");
			}
			bResult = SetStatus(client.execute(request));
			// An existing target (405, 412) leaves sError empty, so the caller says it exists.
			if(iStatusCode == HttpURLConnection.HTTP_BAD_METHOD || iStatusCode == HttpURLConnection.HTTP_PRECON_FAILED) sError = "";
		}
		catch(IOException _e)              { SetError(_e); }
		catch(IllegalArgumentException _e) { SetError(_e); }
		client.getConnectionManager().shutdown();
		// Unlike Create, the callback runs synchronously on the calling thread.
		if(_callback != null) _callback.OnResult(bResult);
		LogEnd(_sFunction, "Destination: "+_sTarget, bResult);
		return bResult;
	}

	/**
	 * Turns a PROPFIND href into the decoded absolute form the class uses for paths, so it can be
	 * compared with the listed path. Example: "/disk1/My%20Songs" gives "/disk1/My Songs", and
	 * "/a+b" stays "/a+b".
	 */
	private static String DecodePath(String _sHref)
	{
		String s = _sHref;
		try
		{
			// An absolute href loses its scheme and host: "http://h:8080/a/" gives "/a/".
			int i = s.indexOf("://");
			if(i >= 0)
			{
				i = s.indexOf('/', i + 3);
				// An absolute href with nothing after the host becomes the root "/".
				s = (i < 0) ? "/" : s.substring(i);
			}
			// '+' is kept: in a path it is not a space.
			s = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		}
		catch(UnsupportedEncodingException _e) { _e.printStackTrace(); }
		catch(IllegalArgumentException _e)     { _e.printStackTrace(); }
		// If decoding fails, the host-stripped but still encoded string is returned.
		return MTUtil.RemoveTrailingFileSeparator(s);
	}

	/**
	 * Full URL of a path, each segment percent-encoded: "/a b/c" gives host + "/a%20b/c".
	 */
	private String GetUrl(String _sPath)
	{
		StringBuilder sb = new StringBuilder(sHostUrl);
		// The -1 limit keeps empty segments. A leading "/" gives an empty first segment, so the
		// URL is sHostUrl followed directly by "/", and a trailing "/" survives too.
		String[] aSegment = _sPath.split("/", -1);
		try
		{
			for(int i = 0; i < aSegment.length; i++)
			{
				if(i > 0) sb.append('/');
				// URLEncoder does form encoding, which turns spaces into "+"; the replace makes
				// them %20. "/" never reaches it because of the split.
				sb.append(URLEncoder.encode(aSegment[i], "UTF-8").replace("+", "%20"));
			}
		}
		catch(UnsupportedEncodingException _e) { _e.printStackTrace(); }
		return sb.toString();
	}

	/**
	 * A new client per request, since one IO serves several threads. Clears the last status.
	 */
	private DefaultHttpClient NewClient()
	{
		// Reset before each request so a status or message left by an earlier call is never read
		// as this call's result.
		iStatusCode = 0;
		sError      = "";
		DefaultHttpClient client = new DefaultHttpClient();
		// The same timeout bounds both connecting and each socket read.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), iConnectionTimeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), iConnectionTimeout);
		// Credentials are set only when a user is configured; AuthScope.ANY answers a challenge
		// from any host or realm.
		if(sUserID.length() > 0) client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(sUserID, sPassword));
		return client;
	}

	private void SetError(Exception _e)
	{
		_e.printStackTrace();
		sError = _e.toString();
	}

	/**
	 * Stores the status; returns true for 2xx. Otherwise sError holds e.g. "404 Not Found".
	 */
	private boolean SetStatus(HttpResponse _response)
	{
		// Stored even on success, because IsReady and List test iStatusCode directly for 207 and
		// 200.
		iStatusCode = _response.getStatusLine().getStatusCode();
		boolean bResult = (iStatusCode >= 200 && iStatusCode < 300);
		sError = bResult ? "" : (String.valueOf(iStatusCode)+" "+_response.getStatusLine().getReasonPhrase());
		return bResult;
	}

	// WebDAV methods with an optional body: PROPFIND, MKCOL, COPY, MOVE, DELETE.
	private static class MTDavRequest extends HttpEntityEnclosingRequestBase
	{
		/**
		 * Being an entity-enclosing request lets PROPFIND in List carry its XML body; getMethod
		 * returns this verb.
		 */
		private String sMethod;

		public MTDavRequest(String _sMethod, String _sUrl)
		{
			super();
			sMethod = _sMethod;
			// URI.create throws IllegalArgumentException on a malformed URL, which every caller
			// catches.
			setURI(URI.create(_sUrl));
		}

		@Override
		public String getMethod()
		{
			return sMethod;
		}
	}

	// PUT body read from a file in chunks; OnProgress returning false aborts the upload.
	private static class MTUploadEntity extends AbstractHttpEntity
	{
		private File               fFile;
		/**
		 * Read once at construction; Content-Length and the percentage both use it, so the file
		 * must not change during the upload.
		 */
		private long               lSize;
		private MTProgressCallback mt_Callback;

		public MTUploadEntity(File _file, MTProgressCallback _callback)
		{
			fFile       = _file;
			lSize       = _file.length();
			mt_Callback = _callback;
			setContentType("application/octet-stream");
		}

		/**
		 * Each writeTo and getContent opens the file anew, so the body can be produced more than
		 * once, for example when the client resends it after an authentication challenge.
		 */
		@Override public boolean     isRepeatable()     { return true; }
		@Override public boolean     isStreaming()      { return false; }
		@Override public long        getContentLength() { return lSize; }
		@Override public InputStream getContent() throws IOException { return new FileInputStream(fFile); }

		@Override
		public void writeTo(OutputStream _os) throws IOException
		{
			InputStream is = new FileInputStream(fFile);
			try
			{
				// Example with a 20000-byte file: the first 8192-byte chunk gives 8192*100/20000 =
				// 40 %. A 3000-byte file is read in one chunk, giving 100, capped to 99. The
				// product is a long, so large files don't overflow.
				byte[] bBuffer = new byte[8192];
				long lSent = 0;
				int iCount;
				while((iCount = is.read(bBuffer)) >= 0)
				{
					_os.write(bBuffer, 0, iCount);
					lSent += iCount;
					// At most 99 here: 100 waits for the device's answer.
					int iPercent = (lSize > 0) ? (int)Math.min(99, lSent * 100 / lSize) : 0;
					// InterruptedIOException: the client does not retry it.
					if(mt_Callback != null && !mt_Callback.OnProgress(lSent, iPercent)) throw new InterruptedIOException("Upload aborted");
				}
				_os.flush();
			}
			finally
			{
				// The file is closed even when the socket write fails or the upload is aborted.
				is.close();
			}
		}
	}

	// Collects one MTFileEntry per DAV:response of a PROPFIND, leaving out the listed path itself.
	private class MTDavHandler extends MT_XmlHandler
	{
		/**
		 * Fields of the current DAV:response, filled by OnEndField and reset by ClearRow after
		 * each row.
		 */
		private String  sSelf, sHref, sTimeStamp;
		private long    lSize;
		private boolean bCollection;

		public MTDavHandler(String _sSelf)
		{
			// Each "response" element is one row; OnEndField's switch numbers the fields in this
			// array's order.
			super(null, "response", new String[] { "href", "collection", "getcontentlength", "getlastmodified" });
			sSelf = _sSelf;
			// Called here so that the first row starts from empty values, as every later row does.
			ClearRow();
		}

		private void ClearRow()
		{
			sHref       = "";
			sTimeStamp  = ""; // never null: the entry parses it, "" gives 0
			lSize       = 0;
			bCollection = false;
		}

		@Override
		protected void OnEndField()
		{
			// Trimmed so that whitespace around the text doesn't break the number parse or the
			// href comparison.
			String s = (sValue == null) ? "" : sValue.trim();
			// Properties the device lacks come back empty and are skipped.
			switch(iFieldIndex)
			{
			case 0: sHref = s; break;
			// collection is an empty element, so its presence alone marks a folder.
			case 1: bCollection = true; break;
			// A size that isn't a number leaves lSize at 0.
			case 2: if(s.length() > 0) try { lSize = Long.parseLong(s); } catch(NumberFormatException _e) { _e.printStackTrace(); } break;
			case 3: if(s.length() > 0) sTimeStamp = s; break;
			}
		}

		@Override
		protected void OnEndRow()
		{
			String sPath = DecodePath(sHref);
			// The listed folder comes back in its own reply and is dropped here, as is a response
			// without href; sSelf and sPath both pass through RemoveTrailingFileSeparator, so they
			// are compared in the same form.
			if(sHref.length() > 0 && sPath.compareTo(sSelf) != 0)
				aData.add(new MTFileEntry(sRootPath, sPath, sTimeStamp, lSize, bCollection, MTFileEntry.INVALID_ASSET_ID, cntn_Resolver, bHideExtension));
			// Cleared after every row, kept or not, so a property missing from the next response
			// never inherits this one's value.
			ClearRow();
		}

		/**
		 * Nothing to finish: List reads aData after parse returns.
		 */
		@Override
		protected void OnEndDocument(int _iCount)
		{
		}
	}
}
