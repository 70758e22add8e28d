package com.pelralia.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class MTUtil
{
    /**
     * Extra that ShowIntentPage leaves out of the embedded activity's id.
     */
    public static final String EXTRA_USER_ACTION = "_UserAction";
    
    public static final int MIME_NONE                   = 0;
    public static final int MIME_AUDIO                  = 1;
    public static final int MIME_IMAGE                  = 2;
    public static final int MIME_TEXT                   = 3;
    public static final int MIME_VIDEO                  = 4;
    public static final int MIME_APPLICATION            = 5;
    public static final int MIME_APPLICATION_EXCEL      = 6;
    public static final int MIME_APPLICATION_HTML       = 7;
    public static final int MIME_APPLICATION_PDF        = 8;
    public static final int MIME_APPLICATION_POWERPOINT = 9;
    public static final int MIME_APPLICATION_RTF        = 10;
    public static final int MIME_APPLICATION_WORD       = 11;
    
    /**
     * Filled by GetExternalPath. bAppDataPath gates every method that writes under sAppDataPath.
     */
    public static boolean bAppDataPath;
    public static String  sUUID,
                          sIMEI,
                          sLine1Number,
                          sSimID,
                          sWiFiBSSID,
                          sWiFiSSID,
                          sWiFiIP,
                          sExternalPath,
                          sAppDataPath,
                          sAppCachePath;
    public static File    fileExternalPath, fileDatabase;
    
    static boolean bShowConnectionError;
    /**
     * -1 selects the default string, a value above zero is a resource id, and 0 omits the text.
     */
    static int     iConnectionErrorTitle,
                   iConnectionErrorMessage;

    public interface MTBooleanCallback
    {
        public void OnResult(boolean _bResult);
    }

    public interface MTProgressCallback
    {
        public void    OnStart(Object _data);
        public boolean OnProgress(long _lCurrent, int _iTotal);
        public void    OnResult(boolean _bResult);
    }

    public interface MTStringCallback
    {
        public void OnResult(String _sResult);
    }
    
    /**
     * Nothing happens for a blank URL or for MIME_NONE or an unknown MIME code, and no alert is
     * shown in those cases. When no app can handle the intent, or permission is denied, an error
     * alert is shown.
     */
    public static void CallExternalApp(Context _cntx, String _sUrl,
                                       int _iMime, boolean _bFile)
    {
        if (_sUrl.trim().length() > 0)
        {
            String sMime = null;
            
            switch (_iMime)
            {
                case MIME_AUDIO:
                    sMime = "audio/*";
                break;
                case MIME_IMAGE:
                    sMime = "image/*";
                break;
                case MIME_TEXT:
                    sMime = "text/*";
                break;
                case MIME_VIDEO:
                    sMime = "video/*";
                break;
                case MIME_APPLICATION:
                    sMime = "application/*";
                break;
                case MIME_APPLICATION_EXCEL:
                    sMime = "application/vnd.ms-excel";
                break;
                case MIME_APPLICATION_HTML:
                    sMime = "text/html";
                break;
                case MIME_APPLICATION_PDF:
                    sMime = "application/pdf";
                break;
                case MIME_APPLICATION_POWERPOINT:
                    sMime = "application/vnd.ms-powerpoint";
                break;
                // RTF is opened with the generic text type.
                case MIME_APPLICATION_RTF:
                    sMime = "text/*";
                break;
                case MIME_APPLICATION_WORD:
                    sMime = "application/msword";
                break;
            }

            if (sMime != null)
            {
                Intent    intn;
                Uri       uri;
                boolean   bSuccess = false;
                
                try
                {
                    intn = new Intent(Intent.ACTION_VIEW);
                    
                    if (_bFile)
                    {
                        File file = new File(_sUrl);
                        
                        if (file != null)
                        {
                            uri = Uri.fromFile(file);
                        }
                        else
                        {
                            uri = null;
                        }
                    }
                    else
                    {
                        uri = Uri.parse(_sUrl);
                    }
                    
                    if (uri != null)
                    {
                        intn.setDataAndType(uri, sMime);
                        
                        _cntx.startActivity(intn);
                        
                        bSuccess = true;
                    }
                }
                catch (ActivityNotFoundException _e)
                {
                    _e.printStackTrace();
                }
                catch (SecurityException _e)
                {
                    _e.printStackTrace();
                }
                
                if (!bSuccess)
                {
                    MTUtil.ShowAlert(_cntx, MTUtil.GetIdentifier(_cntx, "_ErrorSystem", "string"),
                                            MTUtil.GetIdentifier(_cntx, "_ErrorNoSupportedApp", "string"));
                }
            }
        }
    }
    
    public static void CallPhone(Context _cntx, String _sPhone)
    {
        try
        {
            // ACTION_CALL dials directly and needs call permission. A denied permission is only
            // logged.
            Intent intn = new Intent(Intent.ACTION_CALL);
            
            if (intn != null)
            {
                intn.setData(Uri.parse("tel:" + _sPhone));
                
                _cntx.startActivity(intn);
            }
        }
        catch (ActivityNotFoundException _e)
        {
            _e.printStackTrace();
        }
        catch (SecurityException _e)
        {
            _e.printStackTrace();
        }
    }
    
    public static void CallShareMessage(Context _cntx, String _sTitle, String _sSubject, String _sMessage)
    {
        Intent intn = new Intent(Intent.ACTION_SEND);
        
        if (intn != null)
        {
            intn.putExtra(Intent.EXTRA_SUBJECT, _sSubject);
            intn.putExtra(Intent.EXTRA_TEXT,    _sMessage);
            intn.setType("text/plain");
            
            try
            {
                _cntx.startActivity(Intent.createChooser(intn, _sTitle));
            }
            catch (ActivityNotFoundException _e)
            {
                _e.printStackTrace();
            }
        }
    }

    public static void CopyRawToFile(Context _cntx, int _idRaw, String _sPath, String _sFile, boolean _bOverwrite)
    {
        File              fileDest = new File(_sPath, _sFile);
        
        if (fileDest != null)
        {
            // An existing file is kept unless overwrite is set.
            if (!fileDest.exists() || _bOverwrite)
            {
                InputStream       inStrSource;

                try
                {
                    inStrSource = _cntx.getResources().openRawResource(_idRaw);

                    FileOutputStream  outStrDest = null;
                    int               iSize;
                    byte              abytBuffer[] = new byte[2048];
                    
                    if (abytBuffer != null)
                    {
                        try
                        {
                            outStrDest = new FileOutputStream(fileDest);
                            
                            // read returns -1 only at end of stream. Every chunk read before that
                            // is written in full.
                            while ((iSize = inStrSource.read(abytBuffer)) >= 0)
                            {
                                outStrDest.write(abytBuffer, 0, iSize);
                            }
                        }
                        catch (FileNotFoundException _e)
                        {
                            _e.printStackTrace();
                        }
                        catch (IOException _e)
                        {
                            _e.printStackTrace();
                        }
                        catch (SecurityException _e)
                        {
                            _e.printStackTrace();
                        }
                        
                        if (outStrDest != null)
                        {
                            try
                            {
                                outStrDest.flush();
                            }
                            catch (IOException _e)
                            {
                                _e.printStackTrace();
                            }
                            
                            try
                            {
                                outStrDest.close();
                            }
                            catch (IOException _e)
                            {
                                _e.printStackTrace();
                            }
                        }
                    }

                    // The source is closed even when writing failed, because the inner errors are
                    // caught above.
                    inStrSource.close();
                }
                catch (Resources.NotFoundException _e)
                {
                    _e.printStackTrace();
                }
                catch (IOException _e)
                {
                    _e.printStackTrace();
                }
            }
        }
    }

    public static SQLiteDatabase CreateDatabase(Context _cntx, String _sName)
    {
        SQLiteDatabase  db = null;
        
        // Works only after GetExternalPath has succeeded; otherwise it returns null. On success
        // the database file is also stored in fileDatabase.
        if (bAppDataPath && (sAppDataPath.length() > 0))
        {
            fileDatabase = new File(sAppDataPath, _sName);

            db = OpenDatabase(_cntx, fileDatabase, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        }
        
        return db;
    }

    public static boolean CreateDataSubDirectory(String _sDirectory)
    {
        boolean bResult = false;

        if (bAppDataPath && (sAppDataPath.length() > 0))
        {
            // sAppDataPath already ends in a separator, so the name is appended directly. For
            // example, "img" becomes "<data>/img". Returns false when the directory already
            // exists, as well as on failure.
            File  file = new File(sAppDataPath + _sDirectory);
            
            if (file != null)
            {
                if (!file.exists())
                {
                    bResult = file.mkdirs();
                }
            }
        }

        return bResult;
    }

    /**
     * Returns 0 when parsing fails, which cannot be told apart from a real time of 0. An empty
     * format falls back to "yyyy-MM-dd HH:mm:ss Z", and a null locale falls back to the device
     * default.
     */
    public static long DateStringToMSec(String _sDate, String _sFormat, Locale _locale)
    {
        long   lResult = 0;

        try
        {
            if ((_sFormat == null) || (_sFormat.trim().length() == 0))
            {
                _sFormat = "yyyy-MM-dd HH:mm:ss Z";
            }

            if (_locale == null)
            {
                _locale = Locale.getDefault();
            }

            SimpleDateFormat sdfFormat = new SimpleDateFormat(_sFormat, _locale);

            lResult = sdfFormat.parse (_sDate).getTime();
        }
        catch (IllegalArgumentException _e)
        {
            _e.printStackTrace();
        }
        catch (ParseException _e)
        {
            _e.printStackTrace();
        }
        
        return lResult;
    }

    /**
     * Returns "" on failure. A null time zone means the device default here, unlike MSecToString.
     */
    public static String DateToString(Date _date, String _sFormat, TimeZone _timezone)
    {
        String sResult = "";
        
        try
        {
            if ((_sFormat == null) || (_sFormat.trim().length() == 0))
            {
                _sFormat = "yyyy-MM-dd HH:mm:ss Z";
            }
            
            SimpleDateFormat sdfFormat = new SimpleDateFormat(_sFormat, Locale.getDefault());
            
            if (_timezone == null)
            {
                _timezone = TimeZone.getDefault();
            }
            
            sdfFormat.setTimeZone(_timezone);
            
            sResult = sdfFormat.format(_date);
        }
        catch (IllegalArgumentException _e)
        {
            _e.printStackTrace();
        }
        
        return sResult;
    }

    /**
     * Strips surrounding spaces and every leading zero. For example, " 0049123 " becomes "49123",
     * and "000" becomes "".
     */
    public static String EscapeMobile(String _sMobile)
    {
        String sResult = _sMobile.trim ();

        try
        {
            while ((sResult.length () > 0) && (sResult.charAt (0) == '0'))
            {
                sResult = sResult.substring (1);
            }
        }
        catch (IndexOutOfBoundsException _e)
        {
            _e.printStackTrace ();
        }

        return sResult;
    }

    public static String EscapeUrlString(String _sUrl)
    {
        String sResult = _sUrl;
        
        try
        {
            URL url = new URL(_sUrl);
            
            if (url != null)
            {
                // URL.getPort gives -1 when there is no port, and the URI constructor reads -1 as
                // "no port".
                URI uri = new URI(url.getProtocol(),
                                    url.getUserInfo(),
                                    url.getHost(),
                                    url.getPort(),
                                    url.getPath(),
                                    url.getQuery(),
                                    url.getRef());
    
                if (uri != null)
                {
                    sResult = uri.toASCIIString();
                }
            }
        }
        catch (MalformedURLException _e)
        {
            _e.printStackTrace();
        }
        catch (URISyntaxException _e)
        {
            _e.printStackTrace();
        }

        return sResult;
    }

    public static void ForcedExit(final Activity _acty, String _sTitle, String _sMessage)
    {
        AlertDialog.Builder bldr = new AlertDialog.Builder (_acty);
        
        bldr.setMessage(_sMessage);
        bldr.setTitle  (_sTitle);
        
        // The activity finishes only through this button. Dismissing the dialog another way leaves
        // it running.
        bldr.setPositiveButton(GetIdentifier(_acty, "_Exit", "string"), new DialogInterface.OnClickListener ()
        {
            public void onClick (DialogInterface _dlog, int _iButton)
            {
                _acty.finish ();
            }
        });

        bldr.show();
    }

    /**
     * Lets a worker thread show the dialog, which must be built and shown on the UI thread.
     */
    public static void ForcedExitOnUiThread(final Activity _acty, final String _sTitle, final String _sMessage)
    {
        _acty.runOnUiThread(new Runnable()
        {
            public void run()
            {
                ForcedExit(_acty, _sTitle, _sMessage);
            }
        });
    }

    public static String GenerateUUID()
    {
        // Each call replaces the stored sUUID.
        sUUID = UUID.randomUUID().toString();
        
        return sUUID;
    }

    /**
     * Resolves external storage and fills the static path fields. Example: a null name gives
     * "<external>/Android/data/<package>/" as the data path, with ".cache/" under it as the cache
     * path. An empty name uses the external root itself. Returns true only when the cache
     * directory exists or was created.
     */
    public static boolean GetExternalPath(Context _cntx, String _sDataPathName, boolean _bCreateIfNotExist, boolean _bHideDataPath)
    {
        boolean bResult = false;
        
        // Reset first, so any failure below leaves the data path unusable. CreateDatabase,
        // CreateDataSubDirectory and WriteBitmapToFile all check this flag.
        bAppDataPath = false;
        
        fileExternalPath = Environment.getExternalStorageDirectory();
        
        if ((fileExternalPath != null) &&
            Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            sExternalPath = fileExternalPath.toString() + File.separator;

            if (_sDataPathName == null)
            {
                _sDataPathName = "Android" + File.separator +
                                "data" + File.separator +
                                _cntx.getPackageName() + File.separator;
            }
            else if (_sDataPathName.length() > 0)
            {
                _sDataPathName += File.separator;
            }

            sAppDataPath   = sExternalPath + _sDataPathName;
            sAppCachePath  = sAppDataPath  + ".cache" + File.separator;
            
            try
            {
                File file = new File(sAppCachePath);
                
                if (file != null)
                {
                    // If the cache directory already exists, it is accepted as is, and no .nomedia
                    // file is checked or created.
                    if (file.exists())
                    {
                        bAppDataPath = true;
                    }
                    else if (_bCreateIfNotExist &&
                             file.mkdirs())
                    {
                        if (_bHideDataPath)
                        {
                            file = new File(sAppDataPath + ".nomedia");
                        }
                        
                        // Without hiding, creating the directory is enough. With hiding, a
                        // ".nomedia" file must also exist in the data directory; that file tells
                        // the media scanner to skip it.
                        bAppDataPath = (!_bHideDataPath ||
                                        ((file != null) && (file.exists() || file.createNewFile())));
                        
                        if (bAppDataPath)
                        {
                            // The cache directory always gets its own ".nomedia", whether or not
                            // the data path is hidden.
                            File fileCache = new File(sAppCachePath + ".nomedia");
                            
                            if ((fileCache != null) && !fileCache.exists())
                            {
                                fileCache.createNewFile();
                            }
                        }
                    }
                }
                
                bResult = bAppDataPath;
            }
            catch (IOException _e)
            {
                _e.printStackTrace();
            }
            catch (SecurityException _e)
            {
                _e.printStackTrace();
            }
        }
        else
        {
            fileExternalPath = null;
            
            sExternalPath = sAppDataPath = "";
        }
        
        return bResult;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists.
     */
    public static int GetIdentifier(Context _cntx, String _sName, String _sType)
    {
        return _cntx.getResources().getIdentifier(_sName,
                                            _sType,
                                            _cntx.getPackageName());
    }

    /**
     * Missing values are stored as "". If a SecurityException is thrown, the fields that come
     * after the failing call keep their previous values.
     */
    public static void GetIMEIandNumber(Context _cntx)
    {
        TelephonyManager tm = (TelephonyManager)_cntx.getSystemService(Context.TELEPHONY_SERVICE);
        
        if (tm != null)
        {
            try
            {
                String sStr = tm.getDeviceId();
                
                if (sStr == null)
                {
                    sStr = "";
                }
                
                sIMEI = sStr;
                
                sStr = tm.getLine1Number();
                
                if (sStr == null)
                {
                    sStr = "";
                }
                
                sLine1Number = sStr;
                
                sStr = tm.getSimSerialNumber();
                
                if (sStr == null)
                {
                    sStr = "";
                }
                
                sSimID = sStr;
            }
            catch (SecurityException _e)
            {
                _e.printStackTrace();
            }
        }
    }
    
    /**
     * The name must exist as a string resource; getString cannot resolve id 0.
     */
    public static String GetString(Context _cntx, String _sName)
    {
        return _cntx.getString(_cntx.getResources().getIdentifier(_sName,
                                            "string",
                                            _cntx.getPackageName()));
    }

    /**
     * The styleable int array is read from the static field named _sName. The result is null when
     * attributes are null or the class or field is missing. The caller must recycle a returned
     * TypedArray.
     */
    public static TypedArray GetTypedArray(Context _cntx, AttributeSet _attr, String _sName)
    {
        TypedArray  aResult = null;
        
        if (_attr != null)
        {
            try
            {
                // The styleable arrays are looked up by name in the app's generated R class
                Class<?> clsClass = _cntx.getClassLoader().loadClass (_cntx.getPackageName () + ".R$styleable");
    
                if (clsClass != null)
                {
                    Field fldField = clsClass.getField(_sName);
    
                    if (fldField != null)
                    {
                        // The field is static, so the object argument to get is ignored.
                        Object objObject = fldField.get(clsClass);
    
                        if (objObject != null)
                        {
                            aResult = _cntx.obtainStyledAttributes(_attr, (int [])objObject, 0, 0);
                        }
                    }
                }
            }
            catch (ClassNotFoundException _e)
            {
                _e.printStackTrace();
            }
            catch (IllegalAccessException _e)
            {
                _e.printStackTrace();
            }
            catch (IllegalArgumentException _e)
            {
                _e.printStackTrace();
            }
            catch (NoSuchFieldException _e)
            {
                _e.printStackTrace();
            }
            catch (SecurityException _e)
            {
                _e.printStackTrace();
            }
        }

        return aResult;
    }

    public static boolean IsConnected(Context _cntx)
    {
        boolean bResult = false;

        Log.e("MTUtil", " \n" +
                        "*************************\n"+
                        "* IsConnected - begin\n"  +
                        "*------------------------");
        
        ConnectivityManager cmConn = (ConnectivityManager)_cntx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cmConn != null)
        {
            NetworkInfo ninInfo = cmConn.getActiveNetworkInfo();
            
            if (ninInfo != null)
            {
                Log.e("MTUtil", "NetworkInfo:\n"                      +
                            " TypeName: " + ninInfo.getTypeName () + "\n" +
                            "  SubType: " + ninInfo.getSubtypeName () + "\n" +
                            "ExtraInfo: " + ninInfo.getExtraInfo () + "\n" +
                            "   Reason: " + ninInfo.getReason () + "\n" +
                            " ");

                // The result is true for any available, connected active network. Wi-Fi details
                // are refreshed only on Wi-Fi, so other network types leave the previous values in
                // place.
                if (ninInfo.isAvailable () &&
                    ninInfo.isConnected ())
                {
                    if (ninInfo.getType () == ConnectivityManager.TYPE_WIFI)
                    {
                        WifiManager wm = (WifiManager)_cntx.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo    wi = wm.getConnectionInfo ();

                        if (wi != null)
                        {
                            int ip = wi.getIpAddress ();

                            sWiFiBSSID = wi.getBSSID ();
                            sWiFiSSID  = wi.getSSID  ();

                            sWiFiIP = String.valueOf (ip   & 0xff) + "." +
                                      String.valueOf (ip>>8   &0xff) + "." +
                                      String.valueOf (ip>>16 &0xff) + "." +
                                      String.valueOf (ip>>24 &0xff);

                            Log.e("MTUtil", "\nWifiInfo:\n"    +
                                        "    BSSID: " + sWiFiBSSID + "\n" +
                                        "     SSID: " + sWiFiSSID  + "\n" +
                                        "      MAC: " + wi.getMacAddress () + "\n" +
                                        "       IP: " + sWiFiIP + "\n" +
                                        "LinkSpeed: " + String.valueOf (wi.getLinkSpeed ()) + "\n" +
                                        " ");
                        }
                    }
                    
                    bResult = true;
                }
            }
        }

        Log.e("MTUtil", "Result: " + String.valueOf(bResult) + "\n" +
                        "*------------------------\n" +
                        "* IsConnected - end\n"      +
                        "*************************\n" +
                        " ");

        return bResult;
    }
    
    public static boolean IsFullScreen(Activity _acty)
    {
        WindowManager.LayoutParams layp = _acty.getWindow().getAttributes();
        
        // Only the window's FLAG_FULLSCREEN is checked. System UI visibility set by
        // SetNavigationBar is not considered.
        return ((layp != null) && ((layp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN));
    }
    
    public static boolean IsPortrait(Context _cntx)
    {
        boolean bResult = false;

        if (_cntx != null)
        {
            Resources resr = _cntx.getResources();
            
            if (resr != null)
            {
                Configuration conf = resr.getConfiguration();
                
                if (conf != null)
                {
                    if (conf.orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        bResult = true;
                    }
                    else
                    {
                        bResult = false;
                    }
                }
            }
        }
        
        return bResult;
    }

    public static Animation LoadAnimation(Context _cntx, String _sName)
    {
        return AnimationUtils.loadAnimation(_cntx, GetIdentifier(_cntx, _sName, "anim"));
    }
    
    /**
     * A null zone means UTC here, so 0 ms formats as the epoch with offset "+0000".
     */
    public static String MSecToString(long _lMilliSecond, String _sFormat, TimeZone _TimeZone)
    {
        return DateToString (new Date(_lMilliSecond),
                             _sFormat,
                             (_TimeZone == null ? TimeZone.getTimeZone("UTC") : _TimeZone));
    }
    
    /**
     * Returns null when opening fails. A null file shows an alert that has a title only.
     */
    public static SQLiteDatabase OpenDatabase(Context _cntx, File _file, int _iFlag)
    {
        SQLiteDatabase dbResult = null;

        if (_file == null)
        {
            ShowAlert(_cntx, GetIdentifier(_cntx, "_ErrorOpeningDatabase", "string"), 0);
        }
        else
        {
            try
            {
                dbResult = SQLiteDatabase.openDatabase(_file.toString(), null, _iFlag);
            }
            catch (SQLiteException _e)
            {
                _e.printStackTrace();
            }
        }
        
        return dbResult;
    }

    /**
     * Only one trailing '/' is removed, and a lone "/" is kept. For example, "a/b//" becomes
     * "a/b/". An empty string is returned unchanged.
     */
    public static String RemoveTrailingFileSeparator(String _sPath)
    {
        String sResult = _sPath;
        
        try
        {
            int iPos = _sPath.length() - 1;

            if ((iPos > 0) && (_sPath.charAt(iPos) == '/'))
            {
                sResult = _sPath.substring(0, iPos);
            }
        }
        catch (IndexOutOfBoundsException _e)
        {
            _e.printStackTrace();
        }
        
        return sResult;
    }

    public static void SetConnectionErrorMessage(int _iTitle, int _iMessage)
    {
        iConnectionErrorTitle   = _iTitle;
        iConnectionErrorMessage = _iMessage;
    }

    @SuppressLint("NewApi")
    public static void SetNavigationBar(final Activity _acty, boolean _bVisible)
    {
        // Hiding the navigation bar needs API 14. The layout and fullscreen flags added below need
        // API 16. On older versions nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            int iFlags;

            if (_bVisible)
            {
                iFlags = View.SYSTEM_UI_FLAG_VISIBLE;
            }
            else
            {
                iFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    iFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN      |
                              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                              View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
            }

            View viewTarget = _acty.getWindow().getDecorView();

            int  w1, h1, w2, h2;
            Rect rect = new Rect();
            
            // Frame sizes are measured before and after the change, and again 100 ms later, only
            // for logging. They do not affect the flags that are set.
            viewTarget.getWindowVisibleDisplayFrame(rect);
            
            h1 = rect.height();
            w1 = rect.width();
            
            viewTarget.setSystemUiVisibility(iFlags);

            viewTarget.getWindowVisibleDisplayFrame (rect);
            
            h2 = rect.height();
            w2 = rect.width();
            
            Log.e("MTUtil", "SetNavigationBar(" + String.valueOf(_bVisible) + ") " +
                    String.valueOf(w1) + "x" + String.valueOf(h1) + ", " +
                    String.valueOf(w2) + "x" + String.valueOf(h2));
            
            final View target = viewTarget;

            viewTarget.postDelayed(new Runnable()
            {
                public void run()
                {
                    int  w1, h1, w2, h2;
                    Rect rect = new Rect();
                    
                    target.getWindowVisibleDisplayFrame(rect);
                    
                    h1 = rect.height();
                    w1 = rect.width();
                    
                    target.getGlobalVisibleRect(rect);

                    h2 = rect.height();
                    w2 = rect.width();
                    
                    Log.e("MTUtil", "SetNavigationBar-Delayed: " +
                            String.valueOf(w1) + "x" + String.valueOf(h1) + ", " +
                            String.valueOf(w2) + "x" + String.valueOf(h2));
                }
            }, 100);
        }
    }

    public static void SetScreenLightOn(Context _cntx)
    {
        PowerManager pm = (PowerManager)_cntx.getSystemService(Context.POWER_SERVICE);
        
        if (pm != null)
        {
            PowerManager.WakeLock wl = null;
            
            try
            {
                // The screen is woken and the lock is released at once. ON_AFTER_RELEASE resets
                // the user-activity timer, so the screen stays lit for the usual timeout after
                // release.
                wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, _cntx.getPackageName());
                
                wl.acquire();
            }
            catch (SecurityException _e)
            {
                _e.printStackTrace();
            }
            
            if (wl != null)
            {
                wl.release();
            }
        }
    }
    
    public static void SetSoftInputVisible(Context _cntx, View _view, boolean _bVisible)
    {
        final View               viewTarget = _view;
        final InputMethodManager im = (InputMethodManager)_cntx.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        if (im != null)
        {
            if (_bVisible)
            {
                // The 100 ms delay gives the view time to be attached and take focus.
                // showSoftInput has no effect on a view that is not focused.
                viewTarget.postDelayed(new Runnable ()
                {
                    public void run ()
                    {
                        im.showSoftInput(viewTarget, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100);
            }
            else
            {
                // Hiding needs only the window token, so it happens without a delay.
                im.hideSoftInputFromWindow(viewTarget.getWindowToken(), 0);
            }
        }
    }
    
    public static void ShowAlert(Context _cntx, String _sTitle, String _sMessage)
    {
        AlertDialog.Builder bldr = new AlertDialog.Builder (_cntx);
        
        bldr.setMessage(_sMessage);

        bldr.setNegativeButton(GetIdentifier(_cntx, "_OK", "string"), null);
        
        bldr.setTitle(_sTitle);
        
        bldr.show();
    }

    public static void ShowAlert(Context _cntx, int _idTitle, int _idMessage)
    {
        // Ids of 0 or below become empty strings rather than lookups.
        ShowAlert(_cntx, (_idTitle   > 0 ? _cntx.getString(_idTitle)   : ""),
                         (_idMessage > 0 ? _cntx.getString(_idMessage) : ""));
    }

    /**
     * Lets a worker thread show the alert, which must be built and shown on the UI thread.
     */
    public static void ShowAlertOnUiThread(final Activity _acty, final String _sTitle, final String _sMessage)
    {
        _acty.runOnUiThread(new Runnable()
        {
            public void run()
            {
                ShowAlert(_acty, _sTitle, _sMessage);
            }
        });
    }
    
    public static void ShowConfirmation(Context _cntx, String _sTitle, String _sMessage,
                                                    String _sYes,
                                                    String _sNo,
                                                    final MTBooleanCallback _callback)
    {
        DialogInterface.OnClickListener hdlr = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface _dlog, int _iButton)
            {
                _dlog.dismiss ();
                
                // Only the positive button reports true. Dismissing from a button does not fire
                // the cancel listener, so the callback runs exactly once for each way the dialog
                // can close.
                _callback.OnResult (_iButton == DialogInterface.BUTTON_POSITIVE);
            }
        };

        AlertDialog.Builder bldr = new AlertDialog.Builder(_cntx);
        
        if (_sTitle != null)
        {
            bldr.setTitle  (_sTitle);
        }

        if (_sMessage != null)
        {
            bldr.setMessage(_sMessage);
        }
        
        if (_sNo == null)
        {
            bldr.setNegativeButton(GetIdentifier(_cntx, "_No", "string"), hdlr);
        }
        else
        {
            bldr.setNegativeButton(_sNo, hdlr);
        }
        
        bldr.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface _dlog)
                    {
                        // Back or touching outside counts as "no".
                        _callback.OnResult(false);
                    }
                });

        if (_sYes == null)
        {
            bldr.setPositiveButton(GetIdentifier(_cntx, "_Yes", "string"), hdlr);
        }
        else
        {
            bldr.setPositiveButton(_sYes, hdlr);
        }
        
        bldr.show();
    }

    public static void ShowConnectionError(final Context _cntx, View _view, final boolean _bForcedExit)
    {
        // While a connection dialog is up, this flag keeps further calls from stacking another
        // one. The callback clears it on every way the dialog closes, including cancel.
        if (!bShowConnectionError)
        {
            _view.postDelayed(new Runnable()
            {
                public void run()
                {
                    bShowConnectionError = true;
                    
                    String sTitle = null;
                    
                    // Title and message ids follow one rule: -1 uses the named default string, a
                    // value above zero is a resource id, and anything else leaves it null. A null
                    // title or message is then left off the dialog. Both ids start at 0 until
                    // SetConnectionErrorMessage is called, so the dialog has no title or message
                    // until then.
                    if (iConnectionErrorTitle == -1)
                    {
                        sTitle = MTUtil.GetString(_cntx, "_ErrorSystem");
                    }
                    else if (iConnectionErrorTitle > 0)
                    {
                        sTitle = _cntx.getString(iConnectionErrorTitle);
                    }

                    String sMessage = null;
                    
                    if (iConnectionErrorMessage == -1)
                    {
                        sMessage = MTUtil.GetString(_cntx, "_ConnectionFailed");
                    }
                    else if (iConnectionErrorMessage > 0)
                    {
                        sMessage = _cntx.getString(iConnectionErrorMessage);
                    }

                    // "Settings" is the positive button and opens Wi-Fi settings. The negative
                    // button either exits or just closes, depending on _bForcedExit.
                    ShowConfirmation(_cntx,
                                     sTitle,
                                     sMessage,
                                     MTUtil.GetString(_cntx, "_Settings"),
                                     MTUtil.GetString(_cntx, _bForcedExit ? "_Exit" : "_OK"),
                                     new MTBooleanCallback()
                                    {
                                        @Override
                                        public void OnResult(boolean _bResult)
                                        {
                                            bShowConnectionError = false;
                                            
                                            if (_bResult)
                                            {
                                                try
                                                {
                                                    _cntx.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                                }
                                                catch (ActivityNotFoundException _e)
                                                {
                                                    _e.printStackTrace();
                                                }
                                            }
                                            else if (_bForcedExit)
                                            {
                                                ((Activity)_cntx).finish();
                                            }
                                        }
                                    });
                }
            }, 100);
        }
    }

    public static void ShowInputDialog(final Context _cntx, String _sTitle, String _sInput,
                                                    String _sOK,
                                                    String _sCancel,
                                                    boolean _bPassword,
                                                    final MTStringCallback _callback)
    {
        LinearLayout llay = new LinearLayout (_cntx);
        
        // Padding is in pixels. The text size below is in scaled pixels.
        llay.setPadding (10, 10, 10, 10);
        
        final EditText edit = new EditText (_cntx);
        
        edit.setSingleLine ();
        edit.setText (_sInput == null ? "" : _sInput);
        edit.setTextColor (0xFF202020);
        edit.setTextSize (16);
        
        if (_bPassword)
        {
            edit.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edit.setTransformationMethod (PasswordTransformationMethod.getInstance ());
        }
        
        llay.addView(edit,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        DialogInterface.OnClickListener hdlr = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface _dlog, int _iButton)
            {
                _dlog.dismiss ();

                // The text is returned only for the positive button, and it may be empty. Cancel
                // and back both give null.
                _callback.OnResult(_iButton == DialogInterface.BUTTON_POSITIVE ? edit.getText ().toString () : null);
            }
        };

        AlertDialog.Builder bldr = new AlertDialog.Builder (_cntx);

        if (_sCancel == null)
        {
            bldr.setNegativeButton(GetIdentifier (_cntx, "_Cancel", "string"), hdlr);
        }
        else
        {
            bldr.setNegativeButton(_sCancel, hdlr);
        }
        
        bldr.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface _dlog)
            {
                _callback.OnResult(null);
            }
        });

        if (_sOK == null)
        {
            bldr.setPositiveButton(GetIdentifier (_cntx, "_OK", "string"), hdlr);
        }
        else
        {
            bldr.setPositiveButton(_sOK, hdlr);
        }
        
        if (_sTitle != null)
        {
            bldr.setTitle(_sTitle);
        }
        
        bldr.setView(llay);
        
        bldr.show();

        // Focus is requested after show(), once the field belongs to the dialog's window. The
        // keyboard is then shown after a short delay.
        edit.requestFocus();
        
        SetSoftInputVisible(_cntx, edit, true);
    }

    public static void ShowIntentPage(ActivityGroup _acty, FrameLayout _flay, Intent _intn)
    {
        if (_flay != null)
        {
            // The frame is emptied before the new decor view is added. When a repeated id returns
            // the same window, its decor view may still be attached here, and a view can have only
            // one parent.
            _flay.removeAllViews ();
            
            try
            {
                // The intent must name a component. The short class name is the base of the
                // embedded activity's id.
                String sName = _intn.getComponent ().getShortClassName ();
                Bundle bndlExtras = _intn.getExtras ();
                
                if (bndlExtras != null)
                {
                    // The id passed to the local activity manager is the short class name, plus
                    // the extras' text form unless the only extra is EXTRA_USER_ACTION. Intents
                    // that differ only in that extra therefore map to the same id and the same
                    // embedded activity, while any other extras give a separate id.
                    if ((bndlExtras.size () != 1) ||
                        !bndlExtras.containsKey (EXTRA_USER_ACTION))
                    {
                        sName += bndlExtras.toString ();
                    }
                }
                
                Window wind = _acty.getLocalActivityManager ().startActivity (sName, _intn);
                
                if (wind != null)
                {
                    View view = wind.getDecorView ();
                    
                    if (view != null)
                    {
                        _flay.addView (view);
                    }
                }
            }
            catch (ActivityNotFoundException _e)
            {
                _e.printStackTrace ();
            }
        }
    }

    public static void ShowToastOnUiThread(final Activity _acty, final String _sMessage, final int _iDuration)
    {
        _acty.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(_acty, _sMessage, _iDuration).show();
            }
        });
    }

    public static void StopAudio(Context _cntx, AsyncPlayer _asynPlayer)
    {
        AudioManager am  = (AudioManager)_cntx.getSystemService(Context.AUDIO_SERVICE);
        int          vol = 0;
        
        if (am != null)
        {
            vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        
        // The music volume is read before stopping and written back after, so the stream ends at
        // the same volume whatever stop does to it.
        _asynPlayer.stop();
        
        if (am != null)
        {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        }
    }

    public static File WriteBitmapToFile(Bitmap _bmapData, String _sPath, String _sFile, boolean _bOverwrite)
    {
        File fResult = null;

        if (_bmapData != null)
        {
            try
            {
                if (bAppDataPath)
                {
                    // A slash in the name is percent-encoded so the name stays a single path
                    // component. For example, "a/b.png" becomes "a%2Fb.png".
                    if (_sFile.indexOf('/') >= 0)
                    {
                        _sFile = URLEncoder.encode(_sFile);
                    }
                    
                    // A null path writes into the cache directory found by GetExternalPath.
                    fResult = new File(_sPath == null ? sAppCachePath : _sPath, _sFile);

                    if (fResult != null)
                    {
                        // An existing file is kept unless overwrite is set. Its File is returned
                        // either way, so a non-null result does not mean a write happened. The
                        // result is null when the bitmap is null or the data path is unusable.
                        if (!fResult.exists() || _bOverwrite)
                        {
                            FileOutputStream fileOut = new FileOutputStream(fResult);
                            
                            _bmapData.compress(Bitmap.CompressFormat.PNG, 100 /* Ignored for PNGs */, fileOut);
                            
                            try
                            {
                                fileOut.flush();
                            }
                            catch (IOException _e)
                            {
                                _e.printStackTrace();
                            }

                            try
                            {
                                fileOut.close();
                            }
                            catch (IOException _e)
                            {
                                _e.printStackTrace();
                            }
                        }
                    }
                }
            }
            catch (FileNotFoundException _e)
            {
                _e.printStackTrace();
            }
            catch (NullPointerException _e)
            {
                _e.printStackTrace();
            }
            catch (SecurityException _e)
            {
                _e.printStackTrace();
            }
        }
        
        return fResult;
    }
    
    public static void WriteStringToFile(String _sData, String _sPath, String _sFile, boolean _bOverwrite)
    {
        File              fileDest = new File(_sPath, _sFile);
        
        if (fileDest != null)
        {
            if (!fileDest.exists() || _bOverwrite)
            {
                FileOutputStream outStrDest = null;
                
                try
                {
                    outStrDest = new FileOutputStream(fileDest);
                    
                    // getBytes uses the platform default charset. An existing file is left
                    // untouched unless overwrite is set.
                    outStrDest.write(_sData.getBytes());
                }
                catch (FileNotFoundException _e)
                {
                    _e.printStackTrace();
                }
                catch (IOException _e)
                {
                    _e.printStackTrace();
                }
                catch (SecurityException _e)
                {
                    _e.printStackTrace();
                }
                
                if (outStrDest != null)
                {
                    try
                    {
                        outStrDest.flush();
                    }
                    catch (IOException _e)
                    {
                        _e.printStackTrace();
                    }
                    
                    try
                    {
                        outStrDest.close();
                    }
                    catch (IOException _e)
                    {
                        _e.printStackTrace();
                    }
                }
            }
        }
    }
}
