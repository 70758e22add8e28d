/*
 * Implements the file operations of MT_FileIO against the device's own storage through
 * java.io.File, and adds a listing that merges MediaStore rows with the contents of a directory.
 * Copy, Move, CreateDirectory and Delete each set the inherited iStatusCode to an HTTP status
 * code, pass the same result to the optional boolean callback, and return it. List clears the
 * shared aList and fills it through LoadAsset, then hands the list to its callback. LoadAsset adds
 * media rows for the current iTypeFilter and then calls LoadLocal, which adds the directory
 * entries.
 */
package com.pelralia.lib;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.pelralia.lib.MTLoader.MTLoaderCallback;
import com.pelralia.lib.MTUtil.MTBooleanCallback;
import com.pelralia.lib.MTUtil.MTProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class MTFileLocal extends MT_FileIO
{
    /**
     * Passes null for three base-class arguments. LOG_FILE_NAME is set after super() returns, so
     * it replaces any value the base constructor gave it.
     */
    public MTFileLocal(Context _cntx, String _sRootPath, String _sDirectoryName, boolean _bHasOthersDirectory, boolean _bHideExtension)
    {
        super(_cntx, null, null, null, _sRootPath, _sDirectoryName, _bHasOthersDirectory, _bHideExtension);
        LOG_FILE_NAME = "MTFileLocal";
    }

    @Override
    public boolean Copy(String _sFromPath, String _sToPath, MTBooleanCallback _callback)
    {
        boolean         bResult = false;
        FileInputStream is      = null;
        FileOutputStream os     = null;

        LogBegin("Copy", "From.......: "+_sFromPath+"\nTo.........: "+_sToPath);
        File fS = new File(_sFromPath);
        File fT = new File(_sToPath);
        // Copying refuses to overwrite: an existing target gives false and status 412, and neither
        // file is touched.
        if(fS != null && fT != null && !fT.exists())
        {
            byte[] bBuffer = new byte[8192];
            if(bBuffer != null)
            {
                try
                {
                    is = new FileInputStream(fS);
                    os = new FileOutputStream(fT);
                    // The source length is read before copying and compared with the target
                    // afterwards. A 20000-byte source is read as 8192, 8192 and 3616 bytes; read
                    // then returns -1, and lWritten is 20000.
                    long lSize    = fS.length();
                    long lWritten = 0;
                    int iCount;
                    while((iCount = is.read(bBuffer)) >= 0)
                    {
                        os.write(bBuffer, 0, iCount);
                        lWritten += iCount;
                        LogMessage("Written....: "+String.valueOf(lWritten)+" / "+String.valueOf(lSize));
                    }
                    // A length mismatch, as when the source changed size while it was being read,
                    // deletes the target so no short copy is left behind.
                    if(fT.length() == lSize) bResult = true;
                    else fT.delete();
                }
                catch(FileNotFoundException _e) { _e.printStackTrace(); }
                catch(IOException _e)           { _e.printStackTrace(); fT.delete(); } // Remove the partial target
                catch(SecurityException _e)     { _e.printStackTrace(); }
                // The streams are closed here, after the try, whatever its outcome. The output is
                // flushed first, and each close is attempted even if the other one fails.
                if(os != null)
                {
                    try { os.flush(); } catch(IOException _e) { _e.printStackTrace(); }
                    try { os.close(); } catch(IOException _e) { _e.printStackTrace(); }
                }
                if(is != null)
                {
                    try { is.close(); } catch(IOException _e) { _e.printStackTrace(); }
                }
            }
        }
        // 201 Created on success, and 412 Precondition Failed on any failure, including a missing
        // source or an existing target.
        iStatusCode = bResult ? HttpURLConnection.HTTP_CREATED : HttpURLConnection.HTTP_PRECON_FAILED;
        if(_callback != null) _callback.OnResult(bResult);
        LogEnd("Copy", "Destination: "+_sToPath, bResult);
        return bResult;
    }

    @Override
    public boolean Create(String _sFromPath, String _sToPath, MTProgressCallback _callback)
    {
        boolean bResult = false;
        LogBegin("Create", "From..: "+_sFromPath+"\nTo....: "+_sToPath);
        if(_callback != null) _callback.OnResult(bResult);
        LogEnd("Create", "", bResult);
        return bResult;
    }

    @Override
    public boolean CreateDirectory(String _sPath, MTBooleanCallback _callback)
    {
        boolean bResult = false;
        LogBegin("CreateDirectory", "Path..: "+_sPath);
        File f = new File(_sPath);
        // mkdirs also creates missing parent directories. A path that already exists, as a file or
        // a directory, gives false and 405.
        if(f != null && !f.exists()) bResult = f.mkdirs();
        iStatusCode = bResult ? HttpURLConnection.HTTP_CREATED : HttpURLConnection.HTTP_BAD_METHOD;
        if(_callback != null) _callback.OnResult(bResult);
        LogEnd("CreateDirectory", "", bResult);
        return bResult;
    }

    @Override
    public boolean Delete(String _sPath, MTBooleanCallback _callback)
    {
        boolean bResult = false;
        LogBegin("Delete", "Path..: "+_sPath);
        File f = new File(_sPath);
        // DeleteFile removes directories recursively. 404 is set both when the path does not exist
        // and when some part of it could not be deleted.
        if(f != null && f.exists() && DeleteFile(f)) bResult = true;
        iStatusCode = bResult ? HttpURLConnection.HTTP_NO_CONTENT : HttpURLConnection.HTTP_NOT_FOUND;
        if(_callback != null) _callback.OnResult(bResult);
        LogEnd("Delete", "", bResult);
        return bResult;
    }

    @Override
    public void List(String _sPath, MTLoaderCallback _callback)
    {
        LogBegin("List", "Path..: "+_sPath);
        try {
            // aList is shared with LoadAsset and LoadLocal, which only append to it, so it is
            // emptied first; otherwise an earlier listing would be repeated.
            aList.clear();
            LoadAsset(_sPath);
            // The callback receives the inherited list itself, which the next List call clears and
            // refills.
            _callback.OnResult(aList);
        }
        catch(UnsupportedOperationException _e) { _e.printStackTrace(); }
        LogEnd("List", "", bListResult);
    }
    
    @Override
    public boolean Move(String _sFromPath, String _sToPath, MTBooleanCallback _callback)
    {
        boolean bResult = false;
        LogBegin("Move", "From.......: "+_sFromPath+"\nTo.........: "+_sToPath);
        File fS = new File(_sFromPath);
        File fT = new File(_sToPath);
        // renameTo reports failure by returning false rather than throwing. An existing target is
        // refused before any attempt, giving 412.
        if(fS != null && fT != null && !fT.exists()) bResult = fS.renameTo(fT);
        iStatusCode = bResult ? HttpURLConnection.HTTP_CREATED : HttpURLConnection.HTTP_PRECON_FAILED;
        if(_callback != null) _callback.OnResult(bResult);
        LogEnd("Move", "Destination: "+_sToPath, bResult);
        return bResult;
    }
    
    @Override
    public InputStream Read(String _sPath, MTProgressCallback _callback)
    {
        LogBegin("Read", "Path: "+_sPath);
        return null;
    }
        
    @Override
    public boolean Rename(String _sFromPath, String _sToPath, MTBooleanCallback _callback)
    {
        LogBegin("Rename", "From.......: "+_sFromPath+"\nTo.........: "+_sToPath);
        // Rename is Move under another name: the result, the status code and the callback call all
        // come from Move.
        return Move(_sFromPath, _sToPath, _callback);
    }

    // Private Methods
    private boolean DeleteFile(File _file)
    {
        boolean bResult = false;
        LogBegin("DeleteFile", "File..: "+_file.getPath());
        if(_file.exists())
        {
            // Children are deleted first, depth-first, because File.delete succeeds on a directory
            // only when it is empty.
            if(_file.isDirectory())
            {
                File[] files = _file.listFiles();
                // The first child that cannot be deleted stops the loop. The directory is then
                // left non-empty, its own delete fails, and false passes up through every
                // enclosing call.
                if(files != null) for(File f : files) if(!DeleteFile(f)) break;
            }
            bResult = _file.delete();
        }
        LogEnd("DeleteFile", "", bResult);
        return bResult;
    }

    protected void LoadAsset(String _sPath) // MediaStore entries, then the directory listing
    {
        LogBegin("LoadAsset", "Path.: "+_sPath);

        // Without a content resolver no media rows are added, and only the directory listing
        // follows.
        if(cntn_Resolver != null)
        {
            Cursor cs           = null;
            int iColID          = 0;
            int iColPath        = 0;
            int iColTimeStamp   = 0;
            int iColSize        = 0;
            // Only the music, photos and videos filters query MediaStore; any other iTypeFilter
            // leaves cs null and adds no media rows. Each query reads the external volume sorted
            // by title, and the music query skips rows whose is_music flag is zero.
            switch(iTypeFilter)
            {
            case MTFileEntry.FILE_TYPE_MUSIC: // Audio
                cs = cntn_Resolver.query(Audio.Media.EXTERNAL_CONTENT_URI, null, "is_music!=0", null, Audio.Media.TITLE);
                if(cs != null)
                {
                    iColID        = cs.getColumnIndex(Audio.Media._ID);
                    iColPath      = cs.getColumnIndex(Audio.Media.DATA);
                    iColTimeStamp = cs.getColumnIndex(Audio.Media.DATE_MODIFIED);
                    iColSize      = cs.getColumnIndex(Audio.Media.SIZE);
                }
                break;
            case MTFileEntry.FILE_TYPE_PHOTOS: // Images
                cs = cntn_Resolver.query(Images.Media.EXTERNAL_CONTENT_URI, null, null, null, Images.Media.TITLE);
                if(cs != null)
                {
                    iColID        = cs.getColumnIndex(Images.Media._ID);
                    iColPath      = cs.getColumnIndex(Images.Media.DATA);
                    iColTimeStamp = cs.getColumnIndex(Images.Media.DATE_MODIFIED);
                    iColSize      = cs.getColumnIndex(Images.Media.SIZE);
                }
                break;
            case MTFileEntry.FILE_TYPE_VIDEOS: // Video
                cs = cntn_Resolver.query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, Video.Media.TITLE);
                if(cs != null)
                {
                    iColID        = cs.getColumnIndex(Video.Media._ID);
                    iColPath      = cs.getColumnIndex(Video.Media.DATA);
                    iColTimeStamp = cs.getColumnIndex(Video.Media.DATE_MODIFIED);
                    iColSize      = cs.getColumnIndex(Video.Media.SIZE);
                }
                break;
            }
            if(cs != null)
            {
                try {
                    MTFileEntry o;
                    while(cs.moveToNext())
                    {
                        // DATE_MODIFIED is in seconds, while LoadLocal stores File.lastModified in
                        // milliseconds, so it is scaled by 1000: 1500 s becomes 1500000 ms. Media
                        // rows are never directories, and they keep their row id and the resolver.
                        o = new MTFileEntry("", cs.getString(iColPath), cs.getLong(iColTimeStamp) * 1000, cs.getLong(iColSize), false, cs.getLong(iColID), cntn_Resolver, bHideExtension);
                        if(o != null) aList.add(o);
                    }
                } catch(IllegalArgumentException _e){_e.printStackTrace();} catch(IndexOutOfBoundsException _e){_e.printStackTrace();} catch(UnsupportedOperationException _e){_e.printStackTrace();}
                // The cursor is closed even when a row throws; entries added before the failing
                // row stay in aList.
                cs.close();
            }
        }

        // Directory listing
        LoadLocal(_sPath);

        LogEnd("LoadAsset", "Count: "+String.valueOf(aList.size()));
    }

    protected void LoadLocal(String _sPath)
    {
        LogBegin("LoadLocal", "Path.: "+_sPath);
        if(_sPath != null && _sPath.length() > 0)
        {
            File f = new File(_sPath);
            if(f != null)
            {
                // listFiles returns null when the path is not a readable directory, and then
                // nothing is added. Otherwise the entries follow any media rows, unsorted, in
                // whatever order listFiles returns them.
                File[] files = f.listFiles();
                if(files != null)
                {
                    MTFileEntry o;
                    try {
                        for(int i = 0; i < files.length; i++){
                            // Directory entries carry INVALID_ASSET_ID and no resolver, unlike the
                            // MediaStore entries in the same list.
                            o = new MTFileEntry("", files[i].getAbsolutePath(), files[i].lastModified(), files[i].length(), files[i].isDirectory(), MTFileEntry.INVALID_ASSET_ID, null, bHideExtension);
                            if(o != null) aList.add(o);
                        }
                    } catch(IllegalArgumentException _e){_e.printStackTrace();} catch(IndexOutOfBoundsException _e){_e.printStackTrace();} catch(UnsupportedOperationException _e){_e.printStackTrace();}
                }
            }
        }
        LogEnd("LoadLocal", "Count: "+String.valueOf(aList.size()));
    }
}
