/*
 * Abstract base for a file store reached by host URL, user ID, password and root path; subclasses
 * supply the real copy, create, delete, move, list, read and rename operations. The four-argument
 * List resets the shared listing state and passes the inner callback hdlrList to the subclass
 * listing. hdlrList filters and classifies each entry and adds thumbnail paths. In recursive mode
 * it queues subdirectories and lists them one at a time in background tasks, then hands the
 * gathered entries to the caller's callback. File transfers are kept in a list and started either
 * at once or by repeated CheckTransfer calls.
 */
package com.pelralia.lib;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class MT_FileIO
{
    /**
     * In seconds; SetConnectionTimeout turns it into milliseconds, so 10 becomes 10000.
     */
    protected final static int DEFAULT_CONNECTION_TIMEOUT = 10; // 10 sec.

    protected static String LOG_FILE_NAME = "MT_FileIO";

    public static final String EXTRA_INIT_PATH = "InitPath";
    public static final String EXTRA_LIST_SUBDIR = "ListSubDir";
    public static final String EXTRA_LOCAL = "Local";
    public static final String EXTRA_TYPE_FILTER = "TypeFilter";

    /**
     * Upper bound that SetMaxTransferCount applies to iMaxTransfer.
     */
    public static final int MAX_TRANSFER_COUNT = 10;

    public static final int TIMEOUT_COPY = 300;
    public static final int TIMEOUT_CREATE_DIRECTORY = 30;
    public static final int TIMEOUT_DELETE = 15;
    public static final int TIMEOUT_LIST = 600;
    public static final int TIMEOUT_MOVE = 15;
    public static final int TIMEOUT_READ = 60;
    public static final int TIMEOUT_WRITE = 300;

    /**
     * Results of CheckTransfer: no transfers queued, some still queued, or the last ones finished
     * during this call.
     */
    public static final int TRANSFER_IDLE = 0;
    public static final int TRANSFER_RUNNING = 1;
    public static final int TRANSFER_DONE = 2;

    protected Context cntx_Parent;

    protected ContentResolver cntn_Resolver;

    protected int iStatusCode;
    protected String sError;

    protected String sHostUrl;
    protected String sUserID;
    protected String sPassword;
    protected int iConnectionTimeout;

    protected String sRootPath;
    protected String sSingleDirectory; /* null: use default directories */
    protected int iTypeFilter;
    protected boolean bOthersDirectory;
    protected boolean bListSubDir;
    protected boolean bHideExtension;
    protected boolean bHideUnknown;
    protected String sHideExtensionList;
    /**
     * Each string holds extensions each followed by '.', and a match in the string at index i
     * gives an unknown entry the type code i + 1, so the order of the strings decides the codes.
     */
    protected List<String> aExtensions;
    /**
     * Same format as aExtensions; a match in the string at index i sets iExternalMime to i + 1.
     */
    protected List<String> aExternalMime;
    protected List<Object> aList;
    protected List<Object> aDir;
    /**
     * Path passed to the last List call, from which the current and parent paths are worked out
     * once the listing ends.
     */
    protected String sListPath;
    protected boolean bListResult;
    /**
     * First-in-first-out queue of directory paths still to be listed in recursive mode; new paths
     * go to the end and the next one is taken from the front, so folders are visited level by
     * level.
     */
    protected List<Object> aSubDir;
    protected String sParentPath;
    protected String sCurrentPath;

    /**
     * Transfers in the order added; CheckTransfer drops finished ones and starts the first
     * iMaxTransfer of the rest.
     */
    protected List<MTFileTransfer> aTransfer;
    protected int iMaxTransfer;

    public MT_FileIO(Context _cntx)
    {
        cntx_Parent = _cntx;
        cntn_Resolver = cntx_Parent.getContentResolver();

        sHostUrl = "";
        sUserID = "";
        sPassword = "";
        // Default timeout of 10 seconds, held as 10000 ms.
        SetConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);

        sRootPath = "";
        sSingleDirectory = null;
        iTypeFilter = MTFileEntry.FILE_TYPE_ALL;
        bOthersDirectory = true;
        bListSubDir = false;
        bHideExtension = false;
        bHideUnknown = false;
        sHideExtensionList = "";
        aExtensions = new ArrayList<String>();
        aExternalMime = new ArrayList<String>();
        aList = new ArrayList<Object>();
        aDir = new ArrayList<Object>();
        aSubDir = new ArrayList<Object>();
        sParentPath = "";
        sCurrentPath = "";

        sError = "";

        aTransfer = new ArrayList<MTFileTransfer>();
        iMaxTransfer = MAX_TRANSFER_COUNT;
    }

    public MT_FileIO(Context _cntx, String _sHostUrl, String _sUserID, String _sPassword, String _sRootPath,
            String _sSingleDirectory, boolean _bHasOthersDirectory, boolean _bHideExtension)
    {
        this(_cntx);

        sRootPath = _sRootPath;
        if (_sSingleDirectory == null)
            sSingleDirectory = null;
        else
        {
            // Trims the name and prefixes a separator, so " Music " becomes "/Music"; a blank name
            // becomes "", which makes the root itself the single directory.
            String s = _sSingleDirectory.trim();
            sSingleDirectory = (s.length() > 0) ? ("/" + s) : "";
        }

        bOthersDirectory = _bHasOthersDirectory;
        bHideExtension = _bHideExtension;

        // Null values become "", and the others are trimmed.
        SetParam(_sHostUrl, _sUserID, _sPassword);
    }

    protected void LogBegin(String _sFunction, String _sLog)
    {
        Log.v(LOG_FILE_NAME, (new StringBuilder()).append(" \n*************************\n* ").append(_sFunction)
                .append(" - begin\n*------------------------\n").append(_sLog).toString());
    }

    protected void LogEnd(String _sFunction, String _sLog)
    {
        Log.v(LOG_FILE_NAME, (new StringBuilder()).append(_sLog).append("\n*------------------------\n* ")
                .append(_sFunction).append(" - end\n*************************\n ").toString());
    }

    /**
     * Adds the current iStatusCode and the given result to the closing log block.
     */
    protected void LogEnd(String _sFunction, String _sLog, boolean _bResult)
    {
        Log.v(LOG_FILE_NAME, (new StringBuilder()).append(_sLog).append("\nStatus: ").append(String.valueOf(iStatusCode))
                .append("\nResult: ").append(String.valueOf(_bResult)).append("\n*------------------------\n* ")
                .append(_sFunction).append(" - end\n*************************\n ").toString());
    }

    protected void LogMessage(String _sLog)
    {
        Log.v(LOG_FILE_NAME, (new StringBuilder()).append(_sLog).append("\n ").toString());
    }

    /**
     * Creates the per-type folders under the root, or only the single directory, plus "/Others"
     * when enabled. The results of CreateDirectory are ignored, and true is always reported and
     * returned.
     */
    public boolean CreateDefaultDirectories(MTUtil.MTBooleanCallback _callback)
    {
        if (sSingleDirectory == null)
        {
            CreateDirectory(sRootPath + "/Music", null);
            CreateDirectory(sRootPath + "/Photos", null);
            CreateDirectory(sRootPath + "/Videos", null);
            CreateDirectory(sRootPath + "/Documents", null);
        }
        else
            CreateDirectory(sRootPath + sSingleDirectory, null);

        if (bOthersDirectory)
            CreateDirectory(sRootPath + "/Others", null);

        if (_callback != null)
            _callback.OnResult(true);

        return true;
    }

    public abstract boolean Copy(String _sSource, String _sTarget, MTUtil.MTBooleanCallback _callback);

    public abstract boolean CreateDirectory(String _sPath, MTUtil.MTBooleanCallback _callback);

    public abstract boolean Create(String _sPath, String _sContent, MTUtil.MTProgressCallback _callback);

    public abstract boolean Delete(String _sPath, MTUtil.MTBooleanCallback _callback);

    public abstract boolean Move(String _sSource, String _sTarget, MTUtil.MTBooleanCallback _callback);

    /**
     * Caller's callback stored by List; it gets the finished entry list.
     */
    private MTLoader.MTLoaderCallback hdlr_List;
    /**
     * Receives each raw listing from the subclass and, in recursive mode, starts the listing of
     * the next queued folder.
     */
    private MTLoader.MTLoaderCallback hdlrList = new MTLoader.MTLoaderCallback()
    {

        @SuppressLint("NewApi")
        public void OnResult(List<Object> _aData)
        {
            // In recursive mode a folder that gives no listing counts as empty, so the queued
            // folders are still listed.
            if ((_aData == null) && bListSubDir)
                _aData = new ArrayList<Object>();

            if (_aData != null)
                try
                {
                    
                    for (Object _o : _aData)
                    {
                        MTFileEntry mtFileEntry = (MTFileEntry) _o;

                        /* skip empty and hidden names */
                        boolean bInsert = (mtFileEntry.sName.length() > 0) && (mtFileEntry.sName.indexOf('.') != 0);
                        if (!bInsert)
                            continue;

                        /* unknown type: look it up by extension */
                        if ((mtFileEntry.iType == MTFileEntry.FILE_TYPE_UNKNOWN) && (mtFileEntry.sExtension.length() > 0))
                        {
                            // Appending '.' means "jpg" is looked for as "jpg." inside each string
                            // of aExtensions.
                            String sExtension = mtFileEntry.sExtension + ".";
                            for (int i = 0, imax = aExtensions.size(); i < imax; i++)
                            {
                                String s = aExtensions.get(i);
                                if ((s.contains(sExtension)))
                                {
                                    mtFileEntry.iType = i + 1;
                                    break;
                                }
                            }
                        }

                        // With a type filter set, directories are still kept so the user can move
                        // into them.
                        if ((iTypeFilter != MTFileEntry.FILE_TYPE_ALL) && (mtFileEntry.iType != MTFileEntry.FILE_TYPE_DIRECTORY)
                                && (mtFileEntry.iType != iTypeFilter))
                            continue;

                        // In recursive mode directories are not shown; their paths are queued to
                        // be listed later.
                        if (bListSubDir && mtFileEntry.IsDirectory())
                        {
                            aSubDir.add(mtFileEntry.sPath);
                            continue;
                        }

                        // sHideExtensionList uses the same "ext." format, so "tmp.log." hides
                        // ".tmp" and ".log" files.
                        if ((bHideUnknown && (mtFileEntry.iType == MTFileEntry.FILE_TYPE_UNKNOWN))
                                || ((mtFileEntry.sExtension.length() != 0)
                                        && sHideExtensionList.contains((mtFileEntry.sExtension + "."))))
                            continue;

                        /* external mime type */
                        for (int i = 0, imax = aExternalMime.size(); i < imax; i++)
                        {
                            String s = aExternalMime.get(i);
                            if ((mtFileEntry.sExtension.length() > 0) && (s.contains(mtFileEntry.sExtension + ".")))
                            {
                                mtFileEntry.iExternalMime = i + 1;
                                break;
                            }
                        }

                        /* save path for locally stored thumbnails */
                        if (mtFileEntry.iType == MTFileEntry.FILE_TYPE_PHOTOS)
                        {
                            // Without a media store asset, the thumbnail is taken from a
                            // ".thumbnail" folder next to the file: "/a/b/c.jpg" gives
                            // "/a/b/.thumbnail/c.jpg". A file whose only '/' is at index 0 gets
                            // none.
                            if (mtFileEntry.lAssetID == MTFileEntry.INVALID_ASSET_ID)
                            {

                                int iLastSeparator = mtFileEntry.sPath.lastIndexOf('/');
                                if (iLastSeparator > 0)
                                    mtFileEntry.sThumbnail = mtFileEntry.sPath.substring(0, iLastSeparator + 1)
                                            + ".thumbnail/"
                                            + mtFileEntry.sPath.substring(iLastSeparator + 1);
                            }
                            else
                            {
                                // Looks up the media store thumbnail row for this image id and
                                // uses the file path in its first row.
                                Cursor cs = cntn_Resolver.query(
                                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                        new String[] { MediaStore.Images.Thumbnails.IMAGE_ID,
                                            MediaStore.Images.Thumbnails.DATA },
                                        MediaStore.Images.Thumbnails.IMAGE_ID + "=" + String.valueOf(mtFileEntry.lAssetID), null,
                                        null);
                                if (cs != null)
                                {
                                    if (cs.moveToNext())
                                    {
                                        int iColumnIndex = cs.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                                        if (iColumnIndex >= 0)
                                            mtFileEntry.sThumbnail = cs.getString(iColumnIndex);
                                    }

                                    cs.close();
                                }
                            }
                        }

                        aDir.add(mtFileEntry);

                    }

                    // An empty queue means this was the last folder, so the results are final.
                    if (aSubDir.isEmpty())
                    {
                        // The root prefix is cut off to get a root-relative path. "/Music/Rock"
                        // gives parent "/Music", "/Music" gives parent "/", and a path with no '/'
                        // is shown as "/" with parent "". If the listed path is outside the root,
                        // both values keep their earlier contents.
                        if (sListPath.startsWith(sRootPath))
                        {
                            sCurrentPath = MTUtil.RemoveTrailingFileSeparator(sListPath.substring(sRootPath.length()));
                            int iParentSeparator = sCurrentPath.lastIndexOf('/');

                            if (iParentSeparator < 0)
                            {
                                sParentPath = "";
                                sCurrentPath = "/";
                            }
                            else if (iParentSeparator == 0)
                                sParentPath = (sCurrentPath.length() == 1) ? "" : "/";
                            else
                                sParentPath = sCurrentPath.substring(0, iParentSeparator);

                        }

                        Log.v(
                                "MT_FileIO",
                                (new StringBuilder())
                                        .append(" \nhdlrList:\n   ListPath=")
                                        .append(sListPath)
                                        .append("\n ParentPath=")
                                        .append(sParentPath)
                                        .append("\nCurrentPath=")
                                        .append(sCurrentPath)
                                        .append("\n ").toString());

                        // Hands over aDir itself, which the next List call clears.
                        if (hdlr_List != null)
                            hdlr_List.OnResult(aDir);

                    }
                    else
                    {
                        /* list the next subdirectory in the background */
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
                        {

                            @Override
                            protected Void doInBackground(Void... _void)
                            {
                                // Takes the front of the queue and lists it with hdlrList, so its
                                // result comes back into this callback and the chain goes on until
                                // the queue is empty.
                                try
                                {
                                    String s = (String) aSubDir.get(0);
                                    aSubDir.remove(0);
                                    List(s, hdlrList);
                                }
                                catch (IndexOutOfBoundsException _e)
                                {
                                    _e.printStackTrace();
                                }
                                catch (UnsupportedOperationException _e)
                                {
                                    _e.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onCancelled()
                            {
                            }

                            @Override
                            protected void onPostExecute(Void _void)
                            {
                                // Nothing runs after the background step; the next folder is
                                // started from inside the callback.
                                onCancelled();
                            }

                        };

                        // From Honeycomb on, plain execute runs tasks one after another on a
                        // shared queue, so the thread pool executor is chosen to keep this chain
                        // from waiting behind other tasks.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                            task.execute(new Void[0]);
                        else
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }

                }
                catch (IllegalArgumentException _e)
                {
                    _e.printStackTrace();
                }
                catch (IndexOutOfBoundsException _e)
                {
                    _e.printStackTrace();
                }
                catch (UnsupportedOperationException _e)
                {
                    _e.printStackTrace();
                }
            else if (hdlr_List != null)
                hdlr_List.OnResult(aDir);
        }
    };

    /**
     * Clears the previous results and stores the filter, the mode and the callback for hdlrList.
     * These are per-object fields, so each object runs one listing at a time.
     */
    public void List(String _sPath, int _iTypeFilter, boolean _bListSubDir, MTLoader.MTLoaderCallback _callback)
    {
        LogBegin("List",
                (new StringBuilder()).append("Path......: ").append(_sPath).append("\nTypeFilter: ")
                        .append(String.valueOf(_iTypeFilter)).toString());

        try
        {
            aDir.clear();
            aSubDir.clear();
        }
        catch (UnsupportedOperationException _e)
        {
            _e.printStackTrace();
        }

        sListPath = _sPath;
        iTypeFilter = _iTypeFilter;
        bListSubDir = _bListSubDir;
        hdlr_List = _callback;
        List(_sPath, hdlrList);

        // Marks the return of the call only; in recursive mode further folders are listed later in
        // background tasks, and the results come through hdlrList.
        LogEnd("List", "");
    }

    public abstract void List(String _sPath, MTLoader.MTLoaderCallback _callback);

    public abstract InputStream Read(String _sParam, MTUtil.MTProgressCallback _progress);

    public abstract boolean Rename(String _sPath, String _sNewName, MTUtil.MTBooleanCallback _callback);

    public int StatusCode()
    {
        return iStatusCode;
    }

    public String ErrorMessage()
    {
        return sError;
    }

    /**
     * Every new transfer is queued. With iMaxTransfer at 0 it also starts at once, as an upload
     * for mode 0 and a download otherwise; otherwise it waits for CheckTransfer.
     */
    public void Transfer(Context _cntx, MT_FileIO _mtFileLocal, MT_FileIO _mtFileRemote, MTFileEntry _mtFileEntry, int _iMode,
            MTFileTransfer.MTFileTransferCallback _callback)
    {
        MTFileTransfer mtFileTransfer = new MTFileTransfer(_cntx, _mtFileLocal, _mtFileRemote, _mtFileEntry, _iMode, _callback);

        if (mtFileTransfer != null)
            try
            {
                aTransfer.add(mtFileTransfer);
                if (iMaxTransfer == 0)
                {
                    if (_iMode == 0)
                        mtFileTransfer.Upload();
                    else
                        mtFileTransfer.Download();
                }
            }
            catch (IllegalArgumentException _e)
            {
                _e.printStackTrace();
            }
            catch (UnsupportedOperationException _e)
            {
                _e.printStackTrace();
            }
    }

    public int CheckTransfer()
    {
        int iResult = TRANSFER_IDLE;

        int i, iMax = aTransfer.size();
        if (iMax > 0)
        {
            try
            {
                // Walks backwards so removing a finished transfer does not shift the indices still
                // to be visited.
                for (i = iMax - 1; i >= 0; i--)
                    try
                    {
                        MTFileTransfer mtFileTransfer = aTransfer.get(i);
                        if ((mtFileTransfer != null) && !(mtFileTransfer.IsRunning()))
                            aTransfer.remove(i);
                    }
                    catch (IndexOutOfBoundsException e)
                    {
                        e.printStackTrace();
                        return iResult;
                    }
                    catch (UnsupportedOperationException e)
                    {
                        e.printStackTrace();
                        return iResult;
                    }

                if (aTransfer.size() > 0)
                {
                    iResult = TRANSFER_RUNNING;

                    // Calls Execute on the first iMaxTransfer entries. With 3 entries left and a
                    // limit of 10, get(3) throws, the catch below ends the loop, and the method
                    // still returns TRANSFER_RUNNING.
                    iMax = iMaxTransfer;
                    if (iMax > 0)
                    {
                        for (i = 0; i < iMax; i++)
                        {
                            MTFileTransfer mtFileTransfer = aTransfer.get(i);
                            if (mtFileTransfer != null)
                                mtFileTransfer.Execute();
                        }
                    }
                }
                else
                    iResult = TRANSFER_DONE;

            }
            catch (IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedOperationException e)
            {
                e.printStackTrace();
            }
        }

        return iResult;
    }

    /**
     * For each non-null entry, every transfer that is still running is linked to it with the
     * callback, and every stopped one is unlinked. The transfer count is read once before the
     * loops.
     */
    public void UpdateTransferList(List<Object> _aList, MTFileTransfer.MTFileTransferCallback _callback)
    {
        try
        {
            int i, iItem;

            int iListMax = _aList.size();
            int iTransferMax = aTransfer.size();
            for (i = 0; i < iListMax; i++)
            {
                MTFileEntry mtFileEntry = (MTFileEntry) _aList.get(i);
                if (mtFileEntry != null)
                    for (iItem = 0; iItem < iTransferMax; iItem++)
                    {
                        MTFileTransfer mtFileTransfer = aTransfer.get(iItem);
                        if (mtFileTransfer != null)
                        {
                            if (mtFileTransfer.IsRunning())
                                mtFileTransfer.LinkFileEntry(mtFileEntry, _callback);
                            else
                                mtFileTransfer.UnlinkFileEntry(false);
                        }
                    }
            }

        }
        catch (IndexOutOfBoundsException _e)
        {
            _e.printStackTrace();
        }
        catch (UnsupportedOperationException _e)
        {
            _e.printStackTrace();
        }
    }

    public String RootPath()
    {
        return sRootPath;
    }

    /**
     * Drops one trailing '/' and prefixes the root: "/Music/" gives root + "/Music", and "/" gives
     * the root alone.
     */
    public String GetDirectoryPath(String _sPath)
    {

        String sPath = _sPath;

        int iLast = sPath.length() - 1;
        int iSeparator = sPath.lastIndexOf('/');

        if ((iLast >= 0) && ((iLast == iSeparator)))
            sPath = sPath.substring(0, iLast);

        return sRootPath + sPath;
    }

    public String GetDirectoryPathByType(int _iType)
    {
        String sResult = "";

        LogBegin("GetDirectoryPathByType", (new StringBuilder()).append("Type..: ").append(String.valueOf(_iType)).toString());

        // The folder names match those made by CreateDefaultDirectories; an unlisted type gives
        // "".
        if (sSingleDirectory == null)
            switch (_iType)
            {
            case MTFileEntry.FILE_TYPE_ALL:
                sResult = "/";
                break;

            case MTFileEntry.FILE_TYPE_MUSIC:
                sResult = "/Music";
                break;

            case MTFileEntry.FILE_TYPE_PHOTOS:
                sResult = "/Photos";
                break;

            case MTFileEntry.FILE_TYPE_VIDEOS:
                sResult = "/Videos";
                break;

            case MTFileEntry.FILE_TYPE_DOCUMENTS:
                sResult = "/Documents";
                break;

            case MTFileEntry.FILE_TYPE_UNKNOWN:
                sResult = "/Others";
                break;

            case MTFileEntry.FILE_TYPE_CACHE:
                sResult = "/.cache";
                break;

            default:
                break;
            }
        else
        {
            // In single-directory mode every type maps to that directory, and the cache lives in
            // "/.cache" below it.
            sResult = sSingleDirectory;
            if (_iType == MTFileEntry.FILE_TYPE_CACHE)
                sResult += "/.cache";
        }

        LogEnd("GetDirectoryPathByType", (new StringBuilder()).append("Result: ").append(sResult).toString());
        return sResult;

    }

    public String GetBasePath()
    {
        return sHostUrl;
    }

    public String GetFullPath(MTFileEntry _mtFileEntry, boolean _bThumbnail)
    {
        String sResult = "";

        LogBegin("GetFullPath", (new StringBuilder()).append("Thumbnail: ").append(String.valueOf(_bThumbnail)).toString());

        // Asset thumbnails are looked up in the media store and return "" when no row is found;
        // any other case joins the host URL with the thumbnail or file path.
        if (_bThumbnail && _mtFileEntry.IsAsset())
        {

            Cursor cs = cntn_Resolver.query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA
                    },
                    MediaStore.Images.Thumbnails.IMAGE_ID + "=" + String.valueOf(_mtFileEntry.lAssetID),
                    null, null);
            if (cs != null)
            {
                if (cs.moveToNext())
                {
                    int iColumnIndex = cs.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                    if (iColumnIndex >= 0)
                        sResult = cs.getString(iColumnIndex);
                }

                cs.close();
            }

        }
        else
            sResult = GetBasePath() + (_bThumbnail ? _mtFileEntry.sThumbnail : _mtFileEntry.sPath);

        LogEnd("GetFullPath", (new StringBuilder()).append("Result...: ").append(sResult).toString());

        return sResult;
    }

    public void SetConnectionTimeout(int _iConnectionTimeout)
    {
        iConnectionTimeout = _iConnectionTimeout * 1000;
    }

    public void SetExternalMime(List<String> _aExternalMime)
    {
        // Copies the values into this object's own list, so later changes to the caller's list
        // have no effect.
        try
        {
            aExternalMime.clear();
            aExternalMime.addAll(_aExternalMime);
        }
        catch (UnsupportedOperationException _e)
        {
            _e.printStackTrace();
        }
    }

    public void SetSupportedExtensions(List<String> _aExtensions)
    {
        // Copies the values into this object's own list; the order of the strings sets the type
        // codes given by hdlrList.
        try
        {
            aExtensions.clear();
            aExtensions.addAll(_aExtensions);
        }
        catch (UnsupportedOperationException _e)
        {
            _e.printStackTrace();
        }
    }

    public void SetHideExtensionList(String _sHideExtensionList)
    {
        sHideExtensionList = _sHideExtensionList;
    }

    public void SetHideUnknown(boolean _bHideUnknown)
    {
        bHideUnknown = _bHideUnknown;
    }

    public void SetMaxTransferCount(int _iMaxTransfer)
    {
        // Clamps to 0..MAX_TRANSFER_COUNT: -3 becomes 0 and 25 becomes 10. A value of 0 makes
        // Transfer start each transfer at once.
        if (_iMaxTransfer < 0)
            _iMaxTransfer = 0;
        else if (_iMaxTransfer >= MAX_TRANSFER_COUNT)
            _iMaxTransfer = MAX_TRANSFER_COUNT;

        iMaxTransfer = _iMaxTransfer;
    }

    public String CurrentPath()
    {
        return sCurrentPath;
    }

    public String ParentPath()
    {
        return sParentPath;
    }

    public void SetParam(String _sHostUrl, String _sUserID, String _sPassword)
    {
        sHostUrl = (_sHostUrl == null) ? "" : _sHostUrl.trim();
        sUserID = (_sUserID == null) ? "" : _sUserID.trim();
        sPassword = (_sPassword == null) ? "" : _sPassword.trim();
    }

    public boolean IsReady()
    {
        // Readiness here means creating the default folders, so it returns whatever
        // CreateDefaultDirectories returns, which in this class is always true.
        return CreateDefaultDirectories(null);
    }
}
