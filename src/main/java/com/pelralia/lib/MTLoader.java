/*
 * Static helpers that fetch text, JSON, XML and images over HTTP, and decode images from the
 * network or from files with Android's BitmapFactory. HttpRequest reads a response body into one
 * string, and LoadJSON parses that string after dropping any text before the first brace. The
 * bitmap loaders share one pattern. When a target size is given, a bounds-only decode computes an
 * inSampleSize, and a second fetch or file open does the real decode. When the result is null,
 * they fall back to a drawable resource id. LoadBitmapCached puts a disk cache keyed by the URL in
 * front of LoadBitmapFromUrl. Most failures are printed with printStackTrace and swallowed, so
 * callers get an empty string or null rather than an exception.
 */
package com.pelralia.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MTLoader {
    /**
     * Wrapper whose skip keeps going when the wrapped stream's skip returns 0, by reading single
     * bytes instead; the bitmap decoders read every stream through it.
     */
    private class FlushedInputStream extends FilterInputStream {

        public FlushedInputStream(InputStream _strmInput) {
            super(_strmInput);
        }

        /**
         * Returns less than requested only at end of stream. Example: skip(10), where in.skip
         * returns 4 and then 0, gives lResult 4; read() then adds one byte to make 5, and the loop
         * asks the wrapped stream for the remaining 5.
         */
        @Override
        public long skip(long _lLength) throws IOException {
            long lResult = 0L;
            long lSkipped;
            while (lResult < _lLength) {
                if ((lSkipped = in.skip(_lLength - lResult)) != 0) {
                    lResult += lSkipped;
                } else {
                    int read = read();
                    if (read < 0) {
                        break;
                    }
                    ++lResult;
                }
            }
            return lResult;
        }

    }
    /**
     * Callback type that receives a list of result objects.
     */
    public interface MTLoaderCallback {
        public void OnResult(List<Object> _lstResult);
    }

    /**
     * In seconds; HttpRequest multiplies it by 1000, so 30 sets both the connect and the read
     * timeout to 30000 ms.
     */
    public final static int DEFAULT_HTTP_TIMEOUT = 30;
    /**
     * FlushedInputStream is a non-static inner class, so the static methods need this instance to
     * create wrappers with SELF.new.
     */
    private static MTLoader SELF = new MTLoader();

    /**
     * Sends a GET or POST, writes _sParam as the POST body, and returns the whole response body.
     * Any caught failure returns "", or the text read up to the failure.
     */
    public static String HttpRequest(String _sUrl, String _sParam, int _iTimeoutSecond, boolean _bPost) {
        String sResult = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) (new URL(_sUrl)).openConnection();
            conn.setDoInput(true);
            conn.setReadTimeout(_iTimeoutSecond * 1000);
            conn.setUseCaches(false);
            conn.setConnectTimeout(_iTimeoutSecond * 1000);

            boolean bSend = false;
            if (_bPost) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // A POST with a null or empty _sParam sends no body, but its response is still
                // read.
                if ((_sParam != null) && _sParam.length() > 0) {
                    // OutputStreamWriter without a charset argument encodes the body in the
                    // platform default charset.
                    final OutputStreamWriter owBody = new OutputStreamWriter(conn.getOutputStream());
                    if (owBody != null) {
                        try {
                            owBody.write(_sParam);
                            owBody.flush();
                        } catch (IOException _e) {
                            _e.printStackTrace();
                        }
                        // The writer is closed before getInputStream, so the body is complete when
                        // the response is requested.
                        owBody.close();
                        bSend = true;
                    }
                } else {
                    bSend = true;
                }
            } else {
                conn.setRequestMethod("GET");
                bSend = true;
            }

            if (bSend) {
                final InputStreamReader isrResponse = new InputStreamReader(conn.getInputStream());
                if (isrResponse != null) {
                    final BufferedReader brResponse = new BufferedReader(isrResponse);
                    if (brResponse != null) {
                        try {
                            String sLine;
                            // readLine strips line terminators, so a body of "a\nb" comes back as
                            // "ab".
                            while ((sLine = brResponse.readLine()) != null) {
                                sResult += sLine;
                            }
                        } catch (IOException _e) {
                            _e.printStackTrace();
                        }

                        try {
                            brResponse.close();
                        } catch (IOException _e) {
                            _e.printStackTrace();
                        }
                    }
                    isrResponse.close();
                }
            }
        } catch (IllegalAccessError _e) {
            _e.printStackTrace();
        } catch (IllegalStateException _e) {
            _e.printStackTrace();
        } catch (MalformedURLException _e) {
            _e.printStackTrace();
        } catch (ProtocolException _e) {
            _e.printStackTrace();
        } catch (SocketTimeoutException _e) {
            _e.printStackTrace();
        } catch (IOException _e) {
            _e.printStackTrace();
        }

        // The caught exceptions fall through to here, so the connection is disconnected on success
        // and on failure alike.
        if (conn != null) {
            conn.disconnect();
        }

        return(sResult);
    }
    /**
     * Downloads an image with HttpURLConnection. When both target sizes are positive, it decodes
     * only the bounds first, then opens a second connection to decode with the computed sample
     * size. Otherwise it decodes once at full size.
     */
    public static Bitmap LoadBitmap_XXX(Context _cntx, String _sUrl, int _iWidth, int _iHeight, int _idDefault) {
        Bitmap bmapResult = null;

        HttpURLConnection conn = null;
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inInputShareable = true;
        opts.inPurgeable = true;
        try {
            // Reflection sets inNativeAlloc only where BitmapFactory.Options has that field;
            // elsewhere the exception is printed and decoding goes on without it.
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(opts, true);
        } catch (IllegalAccessException _e) {
            _e.printStackTrace();
        } catch (IllegalArgumentException _e) {
            _e.printStackTrace();
        } catch (NoSuchFieldException _e) {
            _e.printStackTrace();
        } catch (NullPointerException _e) {
            _e.printStackTrace();
        }
        try {
            conn = (HttpURLConnection) (new URL(_sUrl)).openConnection();
            conn.setDoInput(true);

            InputStream inStream = conn.getInputStream();

            if ((_iWidth > 0) && (_iHeight > 0)) {
                opts.inJustDecodeBounds = true;
                bmapResult = BitmapFactory.decodeStream(SELF.new FlushedInputStream(inStream), null, opts);
                // If the bounds decode fails, BitmapFactory leaves outWidth and outHeight at -1.
                // The ratios are then 0 or less, and no sample size is set.
                final int ratioW = (opts.outWidth / _iWidth);
                final int ratioH = (opts.outHeight / _iHeight);
                // The larger ratio is used so that the image fits the target box. Example:
                // 1000x600 into 200x200 gives ratioW 5 and ratioH 3, so iSample is 5.
                int iSample = (ratioW > ratioH) ? ratioW : ratioH;
                if(iSample > 1) {
                    // An odd sample above 2 drops by one (3 to 2, 5 to 4), while 2 and even values
                    // stay. The 5 from the example becomes 4, which decodes at 250x150.
                    iSample = (iSample <= 2 || iSample % 2 != 1) ? iSample : (iSample - 1);
                    opts.inSampleSize = iSample;
                }
                opts.inJustDecodeBounds = false;
                // The bounds pass consumed the stream, so the image is fetched again.
                inStream.close();
                conn.disconnect();
                conn = (HttpURLConnection) (new URL(_sUrl)).openConnection();
                conn.setDoInput(true);
                inStream = conn.getInputStream();
            }
            bmapResult = BitmapFactory.decodeStream(SELF.new FlushedInputStream(inStream), null, opts);
            inStream.close();
        } catch(IllegalAccessError _e) {
            _e.printStackTrace();
        } catch (MalformedURLException _e) {
            _e.printStackTrace();
        } catch (IOException _e) {
            _e.printStackTrace();
        }

        // After resampling, conn is the second connection; the first was disconnected before it
        // was reopened.
        if (conn != null) {
            conn.disconnect();
        }

        // Only a positive resource id is tried, so 0 leaves the result null.
        if (bmapResult == null && _idDefault > 0) {
            bmapResult = BitmapFactory.decodeResource(_cntx.getResources(), _idDefault);
        }
        return(bmapResult);
    }
    /**
     * Looks for the image in the app cache directory first, and downloads it only when the cached
     * file is missing or older than _lModified. A download that succeeds is written back to the
     * cache as PNG.
     */
    public static Bitmap LoadBitmapCached(Context _cntx, String _sPath, String _sUrl, int _iWidth, int _iHeight, int _idDefault, long _lModified) {
        Bitmap bmapResult = null;
        // _sUrl must not be null, because trim() runs outside the try. A blank URL returns null
        // without trying the default resource.
        if (_sUrl.trim().length() > 0) {
            try {
                File cacheFile = null;
                // The disk cache is used only when MTUtil.bAppDataPath is set; files go under
                // MTUtil.sAppCachePath.
                if (MTUtil.bAppDataPath) {
                    String sFileName;
                    if (_sUrl.indexOf('/') < 0) {
                        sFileName = _sUrl;
                    } else {
                        // URLs with a slash are encoded into one flat file name, for example
                        // "a/b.png" becomes "a%2Fb.png". A URL with no slash is used as the name
                        // as it stands.
                        sFileName = URLEncoder.encode(_sUrl);
                    }
                    cacheFile = new File(MTUtil.sAppCachePath, sFileName);
                    // lastModified is in milliseconds, so _lModified must use the same unit. A
                    // value of 0 accepts any existing cached file.
                    if ((cacheFile != null) && cacheFile.exists() && (_lModified <= cacheFile.lastModified())) {
                        bmapResult = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                    }
                }

                if (bmapResult == null) {
                    // A null _sPath is treated as no prefix. The default resource is applied
                    // below, after the cache write, so that it is never cached under the URL.
                    bmapResult = LoadBitmapFromUrl(_cntx, ((_sPath == null) ? "" : _sPath) + _sUrl, _iWidth, _iHeight, 0);

                    if ((cacheFile != null) && (bmapResult != null)) {
                        // If the cache file can't be opened, the FileNotFoundException skips the
                        // write, but the downloaded bitmap is still returned.
                        final FileOutputStream os = new FileOutputStream(cacheFile);
                        // PNG is lossless, so the quality argument 100 does not change the output.
                        bmapResult.compress(Bitmap.CompressFormat.PNG, 100, os);
                        try {
                            os.flush();
                        } catch (IOException _e) {
                            _e.printStackTrace();
                        }

                        try {
                            os.close();
                        } catch (IOException _e) {
                            _e.printStackTrace();
                        }
                    }

                    if ((bmapResult == null) && (_idDefault > 0)) {
                        bmapResult = BitmapFactory.decodeResource(_cntx.getResources(), _idDefault);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return(bmapResult);
    }
    /**
     * Wraps the result of LoadBitmapFromUrl, including its default-resource fallback, in a
     * BitmapDrawable; a null bitmap gives a null drawable. The one-argument constructor is used,
     * so the context's resources are not passed for density.
     */
    public static BitmapDrawable LoadBitmapDrawable2(Context _cntx, String _sUrl, int _iWidth, int _iHeight, int _idDefault) {
        BitmapDrawable bmpdResult = null;
        Bitmap bmap = LoadBitmapFromUrl(_cntx, _sUrl, _iWidth, _iHeight, _idDefault);
        if(bmap != null) {
            bmpdResult = new BitmapDrawable(bmap);
        }
        return(bmpdResult);
    }
    /**
     * Decodes a local file. When both target sizes are positive, it opens the file once for bounds
     * and once more for the sampled decode. A missing file skips both and goes straight to the
     * default resource.
     */
    public static Bitmap LoadBitmapFromFile(Context _cntx, String _sFile, int _iWidth, int _iHeight, int _idDefault) {
        Bitmap bmapResult = null;
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inInputShareable = true;
        opts.inPurgeable = true;
        try {
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(opts, true);
        } catch (IllegalAccessException _e) {
            _e.printStackTrace();
        } catch (IllegalArgumentException _e) {
            _e.printStackTrace();
        } catch (NoSuchFieldException _e) {
            _e.printStackTrace();
        } catch (NullPointerException _e) {
            _e.printStackTrace();
        }

        final File f = new File(_sFile);
        if (f != null && f.exists()) {
            if ((_iWidth > 0) && (_iHeight > 0)) {
                try {
                    final FileInputStream inStream = new FileInputStream(f);
                    if (inStream != null) {
                        opts.inJustDecodeBounds = true;
                        bmapResult = BitmapFactory.decodeStream(SELF.new FlushedInputStream(inStream), null, opts);
                        int iSample = 1;
                        // Here the sample is computed only from bounds that were read; otherwise
                        // it stays 1.
                        if (opts.outWidth > 0 && opts.outHeight > 0) {
                            final int ratioW = (opts.outWidth / _iWidth);
                            final int ratioH = (opts.outHeight / _iHeight);
                            iSample = (ratioW > ratioH) ? ratioW : ratioH;
                            if(iSample > 1) {
                                iSample = (iSample <= 2 || iSample % 2 != 1) ? iSample : (iSample - 1);
                            }
                        }
                        // inSampleSize is always set in this branch, to 1 when the ratios are 1 or
                        // less or the bounds are unknown.
                        opts.inSampleSize = iSample;
                    }
                    inStream.close();
                } catch (FileNotFoundException _e) {
                    _e.printStackTrace();
                } catch (IllegalAccessError _e) {
                    _e.printStackTrace();
                } catch (MalformedURLException _e) {
                    _e.printStackTrace();
                } catch (IOException _e) {
                    _e.printStackTrace();
                }
            }

            // A fresh stream is needed because the bounds pass consumed the first one. With no
            // target size, this is the only decode, and the sample size stays at its default.
            try {
                final FileInputStream inStream = new FileInputStream(f);
                if (inStream != null) {
                    opts.inJustDecodeBounds = false;
                    bmapResult = BitmapFactory.decodeStream(SELF.new FlushedInputStream(inStream), null, opts);
                    inStream.close();
                }
            } catch (FileNotFoundException _e) {
                _e.printStackTrace();
            } catch (IllegalAccessError _e) {
                _e.printStackTrace();
            } catch (IOException _e) {
                _e.printStackTrace();
            }
        }

        if ((bmapResult == null) && (_idDefault > 0)) {
            bmapResult = BitmapFactory.decodeResource(_cntx.getResources(), _idDefault);
        }
        return(bmapResult);
    }
    /**
     * Fetches an image with Apache HttpClient only when both target sizes are positive; otherwise
     * it returns the default resource or null. The same HttpGet runs twice on one client: the
     * first response supplies the bounds and the second the pixels.
     */
    public static Bitmap LoadBitmapFromUrl(Context _cntx, String _sUrl, int _iWidth, int _iHeight, int _idDefault) {
        Bitmap bmapResult = null;

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inInputShareable = true;
        opts.inPurgeable = true;
        try {
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(opts, true);
        } catch (IllegalAccessException _e) {
            _e.printStackTrace();
        } catch (IllegalArgumentException _e) {
            _e.printStackTrace();
        } catch (NoSuchFieldException _e) {
            _e.printStackTrace();
        } catch (NullPointerException _e) {
            _e.printStackTrace();
        }

        if ((_iWidth > 0) && (_iHeight > 0)) {
            try {
                final HttpClient httpClient = new DefaultHttpClient();
                final HttpGet request = new HttpGet(URI.create(_sUrl));
                if(httpClient != null && request != null) {
                    final HttpResponse response = httpClient.execute(request);
                    if(response != null) {
                        final HttpEntity entity = response.getEntity();
                        if(entity != null) {
                            // BufferedHttpEntity reads the whole body into memory before the
                            // stream is handed to the decoder.
                            final BufferedHttpEntity bufEntity = new BufferedHttpEntity(entity);
                            if(bufEntity != null) {
                                final InputStream inStream = bufEntity.getContent();
                                if (inStream != null) {
                                    opts.inJustDecodeBounds = true;
                                    bmapResult = BitmapFactory.decodeStream(SELF.new FlushedInputStream(inStream), null, opts);
                                    int iSample = 1;
                                    if (opts.outWidth > 0 && opts.outHeight > 0) {
                                        final int ratioW = (opts.outWidth / _iWidth);
                                        final int ratioH = (opts.outHeight / _iHeight);
                                        iSample = (ratioW > ratioH) ? ratioW : ratioH;
                                        if(iSample > 1) {
                                            iSample = (iSample <= 2 || iSample % 2 != 1) ? iSample : (iSample - 1);
                                        }
                                    } else {    // Maybe response does not contain image information.
                                        opts.outWidth = _iWidth;
                                        opts.outHeight = _iHeight;
                                    }
                                    opts.inSampleSize = iSample;
                                    inStream.close();
                                }
                            }
                        }
                    }

                    // Request the image again and decode it with the computed sample size.
                    final HttpResponse response2 = httpClient.execute(request);
                    if(response2 != null) {
                        final HttpEntity entity = response2.getEntity();
                        if(entity != null) {
                            final BufferedHttpEntity bufEntity = new BufferedHttpEntity(entity);
                            if(bufEntity != null) {
                                final InputStream inStream = bufEntity.getContent();
                                if (inStream != null) {
                                    opts.inJustDecodeBounds = false;
                                    bmapResult = BitmapFactory.decodeStream(SELF.new FlushedInputStream(inStream), null, opts);
                                    inStream.close();
                                }
                            }
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if ((bmapResult == null) && (_idDefault > 0)) {
            bmapResult = BitmapFactory.decodeResource(_cntx.getResources(), _idDefault);
        }
        return(bmapResult);
    }
    /**
     * Same two-fetch approach as LoadBitmapFromUrl, with a new client for each fetch. The bounds
     * pass runs only with positive target sizes, but the decoding fetch always runs, so zero sizes
     * give a full-size image.
     */
    public static Bitmap LoadBitmapFromUrl_XXX(Context _cntx, String _sUrl, int _iWidth, int _iHeight, int _idDefault) {
        Bitmap bmapResult = null;

        HttpURLConnection conn = null;
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inInputShareable = true;
        opts.inPurgeable = true;
        try {
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(opts, true);
        } catch (IllegalAccessException _e) {
            _e.printStackTrace();
        } catch (IllegalArgumentException _e) {
            _e.printStackTrace();
        } catch (NoSuchFieldException _e) {
            _e.printStackTrace();
        } catch (NullPointerException _e) {
            _e.printStackTrace();
        }
        InputStream inStream = null;
        if ((_iWidth > 0) && (_iHeight > 0)) {
            try {
                final HttpClient httpClient = new DefaultHttpClient();
                final HttpGet request = new HttpGet(URI.create(_sUrl));
                final HttpResponse response = httpClient.execute(request);
                final HttpEntity entity = response.getEntity();
                final BufferedHttpEntity bufEntity = new BufferedHttpEntity(entity);
                inStream = bufEntity.getContent();

                if (inStream != null) {
                    opts.inJustDecodeBounds = true;
                    bmapResult = BitmapFactory.decodeStream(SELF.new FlushedInputStream(inStream), null, opts);
                    int iSample = 1;
                    if (opts.outWidth > 0 && opts.outHeight > 0) {
                        final int ratioW = (opts.outWidth / _iWidth);
                        final int ratioH = (opts.outHeight / _iHeight);
                        iSample = (ratioW > ratioH) ? ratioW : ratioH;
                        if(iSample > 1) {
                            iSample = (iSample <= 2 || iSample % 2 != 1) ? iSample : (iSample - 1);
                        }
                    }
                    opts.inSampleSize = iSample;
                }
                inStream.close();
            } catch(IllegalAccessError _e) {
                _e.printStackTrace();
            } catch (IllegalArgumentException _e) {
                _e.printStackTrace();
            } catch (MalformedURLException _e) {
                _e.printStackTrace();
            } catch (IOException _e) {
                _e.printStackTrace();
            }

            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }

        try {
            final HttpClient httpClient = new DefaultHttpClient();
            final HttpGet request = new HttpGet(URI.create(_sUrl));
            final HttpResponse response = httpClient.execute(request);
            final HttpEntity entity = response.getEntity();
            final BufferedHttpEntity bufEntity = new BufferedHttpEntity(entity);
            inStream = bufEntity.getContent();

            if (inStream != null) {
                opts.inJustDecodeBounds = false;
                bmapResult = BitmapFactory.decodeStream(SELF.new FlushedInputStream(inStream), null, opts);
                inStream.close();
            }
        } catch (IllegalAccessError _e) {
            _e.printStackTrace();
        } catch (IllegalArgumentException _e) {
            _e.printStackTrace();
        } catch (MalformedURLException _e) {
            _e.printStackTrace();
        } catch (IOException _e) {
            _e.printStackTrace();
        }

        if (conn != null) {
            conn.disconnect();
        }

        if ((bmapResult == null) && (_idDefault > 0)) {
            bmapResult = BitmapFactory.decodeResource(_cntx.getResources(), _idDefault);
        }
        return(bmapResult);
    }
    /**
     * Fetches with HttpRequest and the default 30-second timeout, then parses the body as one JSON
     * object. Example: "ok{\"a\":1}" is cut to "{\"a\":1}". A body with no brace is parsed whole;
     * the JSONException that follows gives null. An empty body also gives null.
     */
    public static JSONObject LoadJSON(String _sUrl, String _sParam, boolean _bPost) {
        JSONObject jsonResult = null;
        try {
            String sResponse = HttpRequest(_sUrl, _sParam, DEFAULT_HTTP_TIMEOUT, _bPost);
            if (sResponse.length() > 0) {
                final int iStart = sResponse.indexOf('{');
                if(iStart > 0) {
                    sResponse = sResponse.substring(iStart);
                }
                jsonResult = new JSONObject(sResponse);
            }
        } catch (JSONException _e) {
            _e.printStackTrace();
        }
        return(jsonResult);
    }
    /**
     * Results reach the caller only through the handler's callbacks. The stream is closed after
     * the inner catches, so a failed parse still closes it.
     */
    public static void LoadXML(String _sUrl, DefaultHandler _hdlr) {
        try {
            final URL url = new URL(_sUrl);
            final InputStream inStream = url.openStream();

            try {
                final SAXParserFactory saxFactory = SAXParserFactory.newInstance();
                // Handlers such as MT_XmlHandler match local names, which need namespace processing.
                saxFactory.setNamespaceAware(true);
                final SAXParser saxParser = saxFactory.newSAXParser();
                final XMLReader xmlReader = saxParser.getXMLReader();
                // Do not resolve external entities.
                try {
                    // Each feature is set in its own try, so a reader that rejects one still gets
                    // the other, and parsing still runs.
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                } catch (SAXException _e) {
                    _e.printStackTrace();
                }
                try {
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException _e) {
                    _e.printStackTrace();
                }
                xmlReader.setContentHandler(_hdlr);
                xmlReader.parse(new InputSource(inStream));
            } catch (FactoryConfigurationError _e) {
                _e.printStackTrace();
            } catch (ParserConfigurationException _e) {
                _e.printStackTrace();
            } catch (SAXException _e) {
                _e.printStackTrace();
            } catch (IOException _e) {
                _e.printStackTrace();
            }

            inStream.close();
        } catch (MalformedURLException _e) {
            _e.printStackTrace();
        } catch (IOException _e) {
            _e.printStackTrace();
        }
    }
}
