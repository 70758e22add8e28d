/*
 * Lists folders on an FTP host through Apache Commons Net as an MT_FileIO; every other operation
 * returns false or null. The constructor strips the scheme from the host URL to get the domain.
 * List connects on the default port, logs in (anonymously when the credentials are empty),
 * rebuilds the shared aList from the folder, and passes it to the callback. It then logs out and
 * disconnects, and passes null when any step failed. GetBasePath gives an http or https form of
 * the host URL with the credentials inserted.
 */
package com.pelralia.lib;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class MTFileFTP extends MT_FileIO
{
  /**
   * The last path passed to List, normalised so that blank becomes "/".
   */
  protected String sCurrentPath;
  protected String sDomain;

  public MTFileFTP(Context _cntx, final String _sHostUrl, String _sUserID, String _sPassword, String _sRootPath, String _sSingleDirectory, boolean _bHasOthersDirectory, boolean _bHideExtension)
  {
    super(_cntx, _sHostUrl, _sUserID, _sPassword, _sRootPath, _sSingleDirectory, _bHasOthersDirectory, _bHideExtension);

    try
    {
      int iIndex = _sHostUrl.indexOf("//");
      sDomain    = iIndex > 0 ? _sHostUrl.substring(iIndex + 2) : _sHostUrl;
    }
    catch (IndexOutOfBoundsException _e)
    {
      _e.printStackTrace();
    }
  }

  /**
   * Copying is not supported here: the call returns false without using the callback, like Create,
   * CreateDirectory, Delete, Move and Rename.
   */
  @Override
  public boolean Copy(String _sFromPath, String _sToPath, MTUtil.MTBooleanCallback _callback)
  {
    return false;
  }

  @Override
  public boolean Create(String _sFromPath, String _sToPath, MTUtil.MTProgressCallback _callback)
  {
    return false;
  }

  @Override
  public boolean CreateDirectory(String _sPath, MTUtil.MTBooleanCallback _callback)
  {
    return false;
  }

  @Override
  public boolean Delete(String _sPath, MTUtil.MTBooleanCallback _callback)
  {
    return false;
  }

  @Override
  public void List(String _sPath, MTLoader.MTLoaderCallback _callback)
  {
    sCurrentPath = _sPath == null ? "" : _sPath;
    if (sCurrentPath.trim().length() == 0)
    {
      // Main folder
      sCurrentPath = "/";
    }    
    // A slash is appended except for the root, so "/Music" becomes "/Music/" and "/" stays "/",
    // ready for entry names to be added.
    String sCleanPath = sCurrentPath + (sCurrentPath.length() > 1 ? "/" : "");
    
    FTPClient ftpc = null;
    boolean bListed = false;
    try
    {
      ftpc = new FTPClient();
      ftpc.connect(sDomain, FTP.DEFAULT_PORT);
      if (FTPReply.isPositiveCompletion(ftpc.getReplyCode()))
      {
        // Either empty credential is replaced by "anonymous" on its own.
        String sLoginUserID   = sUserID  .length() == 0 ? "anonymous" : sUserID;
        String sLoginPassword = sPassword.length() == 0 ? "anonymous" : sPassword;
        if (ftpc.login(sLoginUserID, sLoginPassword))
        {
          ftpc.setAutodetectUTF8(true);
          ftpc.setControlEncoding("UTF-8");
          ftpc.getDefaultPort();
          ftpc.getConnectTimeout();
          ftpc.getControlKeepAliveReplyTimeout();
          ftpc.getControlKeepAliveTimeout();
          
          try
          {
            // The list is rebuilt on every call, with the folder's entries only.
            aList.clear();
            
            MTFileEntry fe;
            
            // Produces a string with one char per UTF-8 byte of the path.
            FTPFile[] fileList = ftpc.listFiles(new String(sCleanPath.getBytes("UTF-8"), "ISO8859-1"));
            if (fileList != null && fileList.length > 0)
            {
              for (int i=0; i<fileList.length; i++)
              {
                // A date the parser cannot read gives a null timestamp, taken as 0.
                fe = new MTFileEntry(sRootPath, sCleanPath+fileList[i].getName(), fileList[i].getTimestamp() == null ? 0 : fileList[i].getTimestamp().getTimeInMillis(), fileList[i].getSize(), fileList[i].isDirectory(), MTFileEntry.INVALID_ASSET_ID, null, bHideExtension);
                if (fe != null) aList.add(fe);
              }
            }
            
            // A successful connect, login and listing gives the list; any failure gives null
            // below.
            if (_callback != null)
            {
              // bListed is set before the call, so if the callback throws one of the exceptions
              // caught below, no second, null result is delivered.
              bListed = true;
              _callback.OnResult(aList);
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
        }
      }
    }
    catch (FTPConnectionClosedException _e)
    {
      _e.printStackTrace();
    }
    catch (SocketException _e)
    {
      _e.printStackTrace();
    }
    catch (IOException _e)
    {
      _e.printStackTrace();
    }
    // Logout is always followed by disconnect, even when logout throws.
    if (ftpc != null && ftpc.isConnected())
    {
      try
      {
        try
        {
          ftpc.logout();
        }
        finally
        {
          ftpc.disconnect();
        }
      }
      catch (IOException _e)
      {
        _e.printStackTrace();
      }
    }
    // Reached after a failed connect, a failed login, a caught exception or a null callback; only
    // a non-null callback receives null.
    if (!bListed && _callback != null)
    {
      _callback.OnResult(null);
    }
  }

  @Override
  public boolean Move(String _sFromPath, String _sToPath, MTUtil.MTBooleanCallback _callback)
  {
    return false;
  }

  /**
   * Reading is not supported here and always returns null.
   */
  @Override
  public InputStream Read(String _sPath, MTUtil.MTProgressCallback _callback)
  {
    return null;
  }

  @Override
  public boolean Rename(String _sFromPath, String _sToPath, MTUtil.MTBooleanCallback _callback)
  {
    return false;
  }
  
  /**
   * Inserts "user:password@" after "//" only when both credentials are non-empty and "//" is not
   * at the start.
   */
  private String AddCredential(String _sUrl)
  {
    String sResult = _sUrl;
    if (sUserID.length() > 0 && sPassword.length() > 0)
    {
      int iIndex = _sUrl.indexOf("//");
      if (iIndex > 0)
      {
        try
        {
          sResult = _sUrl.substring(0, iIndex+2) + sUserID + ":" + sPassword + "@" + _sUrl.substring(iIndex+2);
        }
        catch (IndexOutOfBoundsException _e)
        {
          _e.printStackTrace();
        }
      }
    }
    return sResult;
  }

  @Override
  public String GetBasePath()
  {
    // Replaces the first character with "ht", so a scheme "ftp" becomes "http" and "ftps" becomes
    // "https"; URLs of two characters or fewer are kept.
    String sResult = sHostUrl;
    if (sHostUrl.length() > 2)
    {
      try
      {
        sResult = "ht" + sHostUrl.substring(1);
      }
      catch (IndexOutOfBoundsException _e)
      {
        _e.printStackTrace();
      }
    }
    return AddCredential(sResult);
  }

  @Override
  public boolean IsReady()
  {
    return true;
  }
}
