/*
 * Runs one file transfer between a local and a remote MT_FileIO on an AsyncTask, and tracks its
 * state and progress for the UI. The constructor works out both paths from the given entry and
 * mode, and links that entry and its callback to this transfer. Execute then starts Upload or
 * Download, each of which sets STATE_RUNNING and runs the work on a worker thread. Abort sets
 * STATE_ABORTED, which the download loop and the progress callbacks check. UnlinkFileEntry ends
 * the transfer, reports it to the linked callbacks and clears the links that IsRunning looks at.
 */
package com.pelralia.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelralia.lib.MTUtil.MTProgressCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpUriRequest;

@SuppressLint("NewApi")
public class MTFileTransfer
{
    private MT_FileIO           mt_FileLocal;
    private MT_FileIO           mt_FileRemote;
    private String              sLocalPath, sRemotePath;
    /**
     * One of the MODE_ constants; every value other than MODE_UPLOAD is handled as a download.
     */
    private int                 iMode;
    private long                lProgress; // In bytes
    /**
     * Ranges from 0 to 100; reaching 100 is what makes UnlinkFileEntry treat the transfer as
     * complete.
     */
    private int                 iPercent;
    /**
     * Starts at 0, which is STATE_DONE, until Upload or Download sets STATE_RUNNING.
     */
    private int                 iState;
    public static final int     MODE_UPLOAD         = 0x00;
    public static final int     MODE_DOWNLOAD       = MODE_UPLOAD     + 0x01;
    public static final int     MODE_TEMP_DOWNLOAD  = MODE_DOWNLOAD   + 0x01;
    public static final int     STATE_DONE          = 0x00;
    public static final int     STATE_RUNNING       = STATE_DONE      + 0x01;
    public static final int     STATE_ABORTED       = STATE_RUNNING   + 0x01;
    /**
     * The constructor links the local entry in upload mode and the remote entry otherwise;
     * LinkFileEntry can set either one by matching paths.
     */
    private MTFileEntry         mt_LocalFileEntry;
    private MTFileEntry         mt_RemoteFileEntry;
    private MTFileTransferCallback
                                mt_LocalCallback;
    private MTFileTransferCallback
                                mt_RemoteCallback;
    /**
     * hdlrDownload is passed to the remote Read and hdlrUpload to the remote Create. The
     * OnProgress of each returns true only while iState is STATE_RUNNING.
     */
    private MTProgressCallback  hdlrDownload;
    private MTProgressCallback  hdlrUpload;
    private String              sAborting;

    private AsyncTask<Object, Void, Void>       
                                asynTransfer;
    /**
     * The request handed over by hdlrDownload.OnStart, kept so that Abort can abort it.
     */
    private HttpUriRequest      httpDownload;

    /**
     *   Constructor.
     *   @param _cntx       Context
     *   @param _mtFileLocal
     *   @param _mtFileRemote
     *   @param _mtFileEntry
     *   @param _iMode      MODE_UPLOAD, MODE_DOWNLOAD or MODE_TEMP_DOWNLOAD
     *   @param _callback
     */
    public MTFileTransfer(Context _cntx, MT_FileIO _mtFileLocal, MT_FileIO _mtFileRemote, MTFileEntry _mtFileEntry, int _iMode, MTFileTransferCallback _callback)
    {
        mt_FileLocal  = _mtFileLocal;
        mt_FileRemote = _mtFileRemote;
        sLocalPath    = "";
        sRemotePath   = "";
        iMode         = _iMode;

        // s starts as the entry's path and is reused below for the name of the abort message
        // string.
        String s = _mtFileEntry.sPath;
        if(iMode == MODE_UPLOAD)
        {
            mt_LocalFileEntry           = _mtFileEntry;
            mt_LocalFileEntry.mt_FileTransfer
                                        = this;
            mt_LocalCallback            = _callback;
            // A content URI is resolved to a file path through MediaStore's DATA column. If no row
            // comes back, sLocalPath stays empty, and GetDirectoryPath then gives an empty remote
            // path as well.
            if(s.startsWith("content://"))
            {
                if(mt_FileLocal.cntn_Resolver != null)
                {
                    Cursor cs = mt_FileLocal.cntn_Resolver.query(Uri.parse(s), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                    if(cs != null)
                    {
                        int ColDATA = cs.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if(cs.moveToFirst()) sLocalPath = cs.getString(ColDATA);
                        cs.close();
                    }
                }
            }
            else sLocalPath         = s;
            // The remote target keeps the local file name, placed in the remote directory for the
            // entry's type.
            sRemotePath             = GetDirectoryPath(mt_FileRemote, sLocalPath, _mtFileEntry.iType);
            s = "_AbortingUpload";
        }
        else
        {
            mt_RemoteFileEntry      = _mtFileEntry;
            mt_RemoteFileEntry.mt_FileTransfer
                                    = this;
            mt_RemoteCallback       = _callback;
            sRemotePath             = s;
            // A temporary download goes to the local cache-type directory instead of the directory
            // for the entry's type.
            sLocalPath              = GetDirectoryPath(mt_FileLocal, sRemotePath, ( iMode == MODE_TEMP_DOWNLOAD ? MTFileEntry.FILE_TYPE_CACHE : _mtFileEntry.iType));
            s = "_AbortingDownload";
        }
        // Looks up the string resource named _AbortingUpload or _AbortingDownload. UpdateProgress
        // shows it when bytes have moved and the transfer is no longer running.
        sAborting = _cntx.getString(MTUtil.GetIdentifier(_cntx, s, "string"));
        hdlrDownload = new MTProgressCallback()
        {
                @Override
                public void OnStart(Object _obj)
                {
                    // Stores the request so that Abort, called from another thread, can abort it.
                    httpDownload = (HttpUriRequest)_obj;
                }
                @Override
                public boolean OnProgress(long _lProgress, int _iPercent)
                {
                    // Download progress is counted by the copy loop in Download, so this handler
                    // only reports whether to go on.
                    return iState == STATE_RUNNING;
                }
                @Override
                public void OnResult(boolean _bResult)
                {
                }
        };
        hdlrUpload = new MTProgressCallback()
        {
                @Override public void OnStart(Object _obj){}
                
                @Override
                public boolean OnProgress(long _lProgress, int _iPercent)
                {
                    // Upload progress arrives only through this handler, because Upload's worker
                    // counts no bytes itself.
                    lProgress = _lProgress;
                    iPercent  = _iPercent;
                    return iState == STATE_RUNNING;
                }

                @Override
                public void OnResult(boolean _bResult)
                {
                    // UnlinkFileEntry reports the result and ends the transfer.
                    UnlinkFileEntry(true);
                }
        };
        Log.e("MTFileTransfer", "MTFileTransfer: Mode="+String.valueOf(iMode)+"\n LocalPath="+sLocalPath+"\nRemotePath="+sRemotePath+"\n ");
    }

    // Private Methods

    /**
    *   Returns the path, under the root path, of the directory matching the file type, followed by the file name of _sPath.
    *   @param  _mtFileIO
    *   @param  _sPath
    *   @param  _iType
    *   @return the path, or an empty string if _sPath has no directory part
    */
    private String GetDirectoryPath(MT_FileIO _mtFileIO, String _sPath, int _iType)
    {
        String sResult = "";
        // For "/music/song.mp3" the last slash is at index 6, so the tail is "/song.mp3". The
        // result is RootPath() plus the type directory plus that tail. A path with no slash, or
        // with only a leading one as in "/song.mp3", gives an empty string.
        int iSlash = _sPath.lastIndexOf('/');
        if(iSlash > 0)
        {
            sResult = _mtFileIO.GetDirectoryPathByType(_iType);
            try {sResult = _mtFileIO.RootPath()+sResult+_sPath.substring(iSlash);} catch(IndexOutOfBoundsException _e) {_e.printStackTrace();}
        }
        return sResult;
    }

    // Public Methods

    public void Abort()
    {
        iState = STATE_ABORTED;
        // A download can be cut off at its HTTP request once OnStart has supplied it. An upload
        // sees the abort only when hdlrUpload.OnProgress returns false.
        if(iMode != MODE_UPLOAD && httpDownload != null) try {httpDownload.abort();} catch(UnsupportedOperationException _e) {_e.printStackTrace();}
    }
    
    public void Download()
    {
        // A previous task is cancelled before a new one replaces it, and its onCancelled then runs
        // UnlinkFileEntry too.
        if(asynTransfer != null) asynTransfer.cancel(true);
        asynTransfer = new AsyncTask<Object, Void, Void>()
        {
            @Override
            protected Void doInBackground(Object... _params)
            {
                lProgress = 0;
                iPercent  = 0;
                // _params holds the remote MT_FileIO, the remote path and the local path, in the
                // order execute passes them below.
                File f    = new File((String)_params[2]);
                if(f != null)
                {
                    // An abort that came before the worker started reads nothing.
                    InputStream is = (iState == STATE_RUNNING) ? ((MT_FileIO)_params[0]).Read((String)_params[1], hdlrDownload) : null;
                    FileOutputStream os = null;
                    if(is != null)
                    {
                        try
                        {
                            byte[] b = new byte[1024];
                            if(b != null)
                            {
                                try
                                {
                                    os = new FileOutputStream(f);
                                    int iRead;
                                    // iState is checked before each read, so an abort stops the
                                    // copy after the current block of at most 1 KiB.
                                    while(iState == STATE_RUNNING && (iRead = is.read(b)) >= 0)
                                    {
                                        os.write(b, 0, iRead);
                                        lProgress += iRead;
                                        // Percent is measured against the entry's size: with lSize
                                        // 2048, 1024 bytes give 50 and 2048 give 100. A size of 0
                                        // or less takes the first branch, so the division never
                                        // divides by zero. The long product avoids int overflow on
                                        // large files.
                                        if(lProgress >= mt_RemoteFileEntry.lSize) iPercent = 100;
                                        else iPercent = (int)(lProgress * 100 / mt_RemoteFileEntry.lSize);
                                    }
                                    // The whole stream was copied: done, an empty file too.
                                    if(iState == STATE_RUNNING) iPercent = 100;
                                }
                                catch(FileNotFoundException _e) { _e.printStackTrace(); }
                                catch(IOException _e)           { _e.printStackTrace(); }
                                catch(SecurityException _e)     { _e.printStackTrace(); }
                                if(os != null)
                                {
                                    try { os.flush(); } catch(IOException _e){_e.printStackTrace();}
                                    try { os.close(); } catch(IOException _e){_e.printStackTrace();}
                                }
                            }
                            // The input stream is closed even when the output could not be opened
                            // or written.
                            is.close();
                        }
                        catch(Resources.NotFoundException _e) {_e.printStackTrace();}
                        catch(IOException _e) {_e.printStackTrace();}
                    }
                    // An aborted or failed download removes its partial file.
                    if(os != null && (iState == STATE_ABORTED || iPercent < 100)) f.delete(); // Remove the partial file
                }
                return null;
            }

            // Normal completion and cancellation both end in UnlinkFileEntry on the UI thread,
            // which reports the outcome and clears the links.
            @Override protected void onPostExecute(Void result){onCancelled();}
            @Override protected void onCancelled(){UnlinkFileEntry(true);}
        };
        if(asynTransfer != null)
        {
            // The state is set here, not on the worker thread, so an abort before the worker
            // starts is kept.
            if(iState != STATE_ABORTED) iState = STATE_RUNNING;
            // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread-pool
            // executor is named there to let the transfer run alongside other tasks.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) asynTransfer.execute(      mt_FileRemote, sRemotePath, sLocalPath);
            else                                      asynTransfer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mt_FileRemote, sRemotePath, sLocalPath);
        }
    }
    
    public void Execute()
    {
        // Starts each transfer once; an aborted one that never ran starts only to end.
        if(asynTransfer == null)
        {
            if(iMode == MODE_UPLOAD) Upload();
            else                     Download();
        }
    }
    
    public boolean IsRunning()
    {
        // A transfer counts as running until UnlinkFileEntry has cleared the entries' links. So it
        // still counts as running after the worker has finished and before its result has been
        // reported.
        return iState == STATE_RUNNING || (mt_LocalFileEntry != null && mt_LocalFileEntry.mt_FileTransfer != null) || (mt_RemoteFileEntry != null && mt_RemoteFileEntry.mt_FileTransfer != null);
    }

    public void LinkFileEntry(MTFileEntry _mtFileEntry, MTFileTransferCallback _mtCallback)
    {
        // The path must match exactly. An entry whose path equals neither side is ignored. A match
        // replaces the stored entry and callback for that side.
        if(_mtFileEntry.sPath.compareTo(sLocalPath) == 0)
        {
            mt_LocalFileEntry = _mtFileEntry;
            mt_LocalFileEntry.mt_FileTransfer = this;
            mt_LocalCallback = _mtCallback;
        }
        else if(_mtFileEntry.sPath.compareTo(sRemotePath) == 0)
        {
            mt_RemoteFileEntry = _mtFileEntry;
            mt_RemoteFileEntry.mt_FileTransfer = this;
            mt_RemoteCallback = _mtCallback;
        }
    }

    public void UnlinkFileEntry(boolean _bCallback)
    {
        // An aborted transfer or one at 100% is done, and downloaded files are then passed to the
        // media scanner.
        if(iState == STATE_ABORTED || iPercent >= 100)
        {
            iState = STATE_DONE;
            // Only downloads are passed to the scanner, since only they write a local file; the
            // scan listener just logs.
            if(iMode != MODE_UPLOAD) MediaScannerConnection.scanFile(mt_FileLocal.cntx_Parent, new String[]{sLocalPath}, null, new MediaScannerConnection.OnScanCompletedListener()
                                                                                                                                {
                                                                                                                                        @Override
                                                                                                                                        public void onScanCompleted(String _sPath, Uri _uri) {Log.e("MTFileTransfer", "onScanCompleted:\nPath="+_sPath+"\n Uri="+_uri+"\n ");}
                                                                                                                                }
                                     );
        }
        if(mt_LocalFileEntry != null)
        {
            // Each callback gets the path on the other side: the local entry is told the remote
            // path, and the remote entry the local one.
            if(_bCallback && mt_LocalCallback != null) mt_LocalCallback.OnResult(sRemotePath, iMode, iState);
            mt_LocalFileEntry.mt_FileTransfer = null;
        }
        if(mt_RemoteFileEntry != null)
        {
            if(_bCallback && mt_RemoteCallback != null) mt_RemoteCallback.OnResult(sLocalPath, iMode, iState);
            mt_RemoteFileEntry.mt_FileTransfer = null;
        }
        // A failed transfer reported state 1 above; it ends here so that it leaves the queue.
        if(_bCallback && iState == STATE_RUNNING) iState = STATE_DONE;
        Log.e("MTFileTransfer", "UnlinkFileEntry: Mode="+String.valueOf(iMode)+" State="+String.valueOf(iState)+"\n LocalPath="+sLocalPath+"\nRemotePath="+sRemotePath+"\n ");
    }

    public void UpdateProgress(ProgressBar _prgb, TextView _txtvPercent, TextView _txtvStatus)
    {
        // While the transfer runs, the bar and the percent text are shown; otherwise the status
        // text takes their place.
        if(iState == STATE_RUNNING)
        {
            _prgb.setVisibility(View.VISIBLE);
            _prgb.setProgress(iPercent);
            _txtvPercent.setVisibility(View.VISIBLE);
            _txtvPercent.setText(String.valueOf(iPercent)+"%");
            _txtvStatus.setVisibility(View.INVISIBLE);
        }
        else
        {
            _prgb.setVisibility(View.INVISIBLE);
            _txtvPercent.setVisibility(View.INVISIBLE);
            _txtvStatus.setVisibility(View.VISIBLE);
            // With lProgress above 0 the message looked up in the constructor is shown; otherwise
            // it is the string resource _Processing.
            if(lProgress > 0) _txtvStatus.setText(sAborting);
            else _txtvStatus.setText(MTUtil.GetIdentifier(mt_FileLocal.cntx_Parent, "_Processing", "string"));
        }
    }

    public void Upload()
    {
        if(asynTransfer != null) asynTransfer.cancel(true);
        asynTransfer = new AsyncTask<Object, Void, Void>()
        {
            @Override
            protected Void doInBackground(Object... _params)
            {
                // Here _params are the remote MT_FileIO, the local source path and the remote
                // target path. The end of an upload is reported through hdlrUpload.OnResult rather
                // than onPostExecute, whose onCancelled does nothing.
                lProgress = 0;
                iPercent  = 0;
                ((MT_FileIO)_params[0]).Create((String)_params[1], (String)_params[2], hdlrUpload);
                return null;
            }

            @Override protected void onPostExecute(Void result){onCancelled();}
            @Override protected void onCancelled(){}
        };
        if(asynTransfer != null)
        {
            // An Abort that came before this call is kept, so the progress callbacks return false
            // from the start.
            if(iState != STATE_ABORTED) iState = STATE_RUNNING;
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) asynTransfer.execute(      mt_FileRemote, sLocalPath, sRemotePath);
            else                                      asynTransfer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mt_FileRemote, sLocalPath, sRemotePath);
        }
    }

    // Receives the result of a transfer: the destination path, the mode and the final state
    public static interface MTFileTransferCallback {
        /**
         * _iState is STATE_DONE after a complete or an aborted transfer, because UnlinkFileEntry
         * resets both before reporting. It is STATE_RUNNING for a transfer that ended short of
         * 100%.
         */
        public void OnResult(String _sPath, int iMode, int _iState);
    }
}
