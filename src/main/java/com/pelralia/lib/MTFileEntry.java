/*
 * Holds one listed file or directory for display. Both constructors go through Init, which derives
 * the display name, lowercase extension, size text and type from a root and a full path; they then
 * store the timestamp in milliseconds and as text formatted by MTUtil in the default time zone.
 * Clear resets the fields and recycles the thumbnail. Callers set the selection, thumbnail,
 * transfer and MIME fields directly.
 */
package com.pelralia.lib;

import android.content.ContentResolver;
import android.util.Log;

import java.util.Locale;
import java.util.TimeZone;

public class MTFileEntry
{
  public static final String            DIRECTORY_ALL          = "/";
  public static final String            DIRECTORY_CACHE        = "/.cache";
  public static final String            DIRECTORY_DOCUMENTS    = "/Documents";
  public static final String            DIRECTORY_MUSIC        = "/Music";
  public static final String            DIRECTORY_OTHERS       = "/Others";
  public static final String            DIRECTORY_PHOTOS       = "/Photos";
  public static final String            DIRECTORY_VIDEOS       = "/Videos";
  /**
   * Init sets only FILE_TYPE_DIRECTORY or FILE_TYPE_UNKNOWN; the other types are left for callers
   * to assign.
   */
  public static final int               FILE_TYPE_ALL          = -1;
  public static final int               FILE_TYPE_CACHE        = 6;
  public static final int               FILE_TYPE_DIRECTORY    = 0;
  public static final int               FILE_TYPE_DOCUMENTS    = 4;
  public static final int               FILE_TYPE_MUSIC        = 1;
  public static final int               FILE_TYPE_PHOTOS       = 2;
  public static final int               FILE_TYPE_UNKNOWN      = 5;
  public static final int               FILE_TYPE_VIDEOS       = 3;
  /**
   * Marks an entry that is not an asset, which is what IsAsset tests.
   */
  public static final int               INVALID_ASSET_ID       = -1;
  public boolean                        bSelected;
  public boolean                        bStreamable;
  public int                            iExternalMime;
  public int                            iType;
  public long                           lAssetID;
  public long                           lSize;
  public long                           lTimeStamp;
  public MTFileTransfer                 mt_FileTransfer;
  public MTBitmap                       mtThumbnail;
  public String                         sExtension;
  public String                         sName;
  public String                         sPath;
  public String                         sSize;
  public String                         sThumbnail;
  public String                         sTimeStamp;

  public MTFileEntry()
  {
    Clear();
  }
  
  /**
   * The timestamp text is parsed with a US locale in the pattern below, then reformatted in the
   * default time zone.
   */
  public MTFileEntry(String _sRootPath, String _sPath, String _sTimeStamp, long _lSize, boolean _bDirectory, long _lAssetID, ContentResolver _cntnResolver, boolean _bHideExtension)
  {
    // Set parameters
    Init(_sRootPath, _sPath, _lSize, _bDirectory, _lAssetID, _cntnResolver, _bHideExtension);

    // Parse date and time
    lTimeStamp = MTUtil.DateStringToMSec(_sTimeStamp, "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    sTimeStamp = MTUtil.MSecToString(lTimeStamp, null, TimeZone.getDefault());
    
    Log.v("MTFileEntry", " \nRoot="+_sRootPath+"\nPath="+_sPath+"\nName="+sName+"\nTime="+sTimeStamp+" ("+_sTimeStamp+")\n ");
  }
  
  public MTFileEntry(String _sRootPath, String _sPath, long _lTimeStamp, long _lSize, boolean _bDirectory, long _lAssetID, ContentResolver _cntnResolver, boolean _bHideExtension)
  {
    Init(_sRootPath, _sPath, _lSize, _bDirectory, _lAssetID, _cntnResolver, _bHideExtension);

    lTimeStamp = _lTimeStamp;
    sTimeStamp = MTUtil.MSecToString(lTimeStamp, null, TimeZone.getDefault());
  }
  
  /**
   * A null root or path throws partway through, which is caught, leaving Clear's values plus any
   * fields set before the failure.
   */
  private void Init(String _sRootPath, String _sPath, long _lSize, boolean _bDirectory, long _lAssetID, ContentResolver _cntnResolver, boolean _bHideExtension)
  {
    try
    {
      Clear();
      
      sPath      = _sPath;
      lAssetID   = _lAssetID;
      
      // Fix name
      int iRootLength = _sRootPath.length();
      // A root of "/" counts as length 0. For root "/data" and path "/data/Music/Song.MP3", the
      // substring is "/Music/Song.MP3", the name becomes "Song.MP3", the extension ".mp3", and
      // with hiding the name is "Song".
      if (iRootLength == 1) iRootLength = 0;
      
      int iPathLength = _sPath.length();
      // A trailing slash is dropped, so "/data/Music/" gives the name "Music".
      if (iPathLength > 1 && _sPath.charAt(iPathLength-1) == '/')
      {
        iPathLength -= 1;
      }
      // A path no longer than the root becomes "/", which the slash step below reduces to an empty
      // name.
      String sName = iRootLength >= iPathLength ? "/" : _sPath.substring(iRootLength, iPathLength);
      
      int iIndex = sName.lastIndexOf('/');
      if (iIndex >= 0)
      {
        sName = sName.substring(iIndex + 1);
      }
      
      iIndex = sName.lastIndexOf('.');
      // A dot at position 0, as in ".cache", is not an extension, so such names keep their dot and
      // get an empty extension.
      sExtension = iIndex > 0 ? sName.substring(iIndex).toLowerCase(Locale.getDefault()) : "";

      if (_bHideExtension && iIndex > 0)
      {
        sName = sName.substring(0, iIndex);
      }
    
      this.sName = sName; 
      lSize = _lSize;
      // Sizes use decimal units and switch at ten of the next unit, truncating: 9999 gives
      // "9999B", 10000 gives "10KB", and 15500000 gives "15MB".
      if (lSize >= 10000000000l)
      {
        sSize = String.valueOf(lSize/1000000000)+"GB";
      }
      else if (lSize >= 10000000l)
      {
        sSize = String.valueOf(lSize/1000000)+"MB";
      }
      else if (lSize >= 10000l)
      {
        sSize = String.valueOf(lSize/1000)+"KB";
      }
      else sSize = String.valueOf(lSize)+"B";

      iType = _bDirectory ? FILE_TYPE_DIRECTORY : FILE_TYPE_UNKNOWN;      
      iExternalMime = 0;
    }
    catch (IndexOutOfBoundsException _e)
    {
      _e.printStackTrace();
    }
    catch (NullPointerException _e)
    {
      _e.printStackTrace();
    }
  }
  
  /**
   * Resets every field except bSelected and sExtension.
   */
  public void Clear()
  {
    sName           = "";
    sTimeStamp      = "";
    sSize           = "0";
    sPath           = "";
    sThumbnail      = "";
    lTimeStamp      = 0L;
    lSize           = 0L;
    iType           = FILE_TYPE_UNKNOWN;
    iExternalMime   = 0;
    lAssetID        = INVALID_ASSET_ID;
    bStreamable     = false;
    mt_FileTransfer = null;
    // The thumbnail is recycled before its reference is dropped.
    if (mtThumbnail != null)
    {
      mtThumbnail.Recycle();
      mtThumbnail = null;
    }
  }
  
  public boolean IsAsset()
  {
    return lAssetID != INVALID_ASSET_ID;
  }
  
  public boolean IsDirectory()
  {
    return iType == FILE_TYPE_DIRECTORY;
  }
}
