package com.pelralia.lib;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A class of storage server host.
 * Remarks:
 *   Thread-unsafe class.
 */
public class MTHost {

  // ----------------=== Constants ===----------------
  
  // Custom publics: Protocol.
  public static final int PROTOCOL_UNKNOWN=0;
  public static final int PROTOCOL_DLNA   =1;
  public static final int PROTOCOL_FTP    =2;
  public static final int PROTOCOL_WEBDAV =3;

  // ----------------=== Publics ===----------------

  // Custom publics: Connection.
  public String sHostName;        // Host Name of the connection.
  public String sAdminUrl;        // URL for administration.
  public String sAdminID;         // Admin ID for administration.
  public String sAdminPW;         // Admin PW for administration.
  public String sDataUrl;         // URL for data access.
  public String sDataID;          // ID for data access.
  public String sDataPW;          // PW for data access.
  public String sRootPath;        // Path of share, accessing "sDataUrl".
  public String sVendorID;        // Vendor ID (to trigger vendor specific parsing).
  public String sMAC;             // MAC of this connection.
  public MT_FileIO mtFileIO;      // MT_FileIO connected by this connection.
  public int iProtocol;           // Protocol of this connection.

  // ------------------------------ Protected ------------------------------
  
  // Miscellaneous:
  protected String sAdminIP;      // IP to access "sAdminUrl".
  protected String sDataIP;       // IP to access "sDataUrl".
  protected int iAdminPort;       // Port to access "sAdminUrl".
  protected int iFtpPort;         //  FTP port of this host.    [RESERVED]
  protected int iHttpPort;        //  HTTP port of this host.   [RESERVED]
  protected int iWebDavPort;      // WebDAV port of this host   [RESERVED]

  // ------------------------------ Private ------------------------------

  // Miscellaneous:
  private int iVersion;           // Version of protocol; 256*Major+Minor.
  private int iType;              // Type of storage server.
  private String sGroupName;      // This is to organize hosts into groups.  [FUTURE USE]
  private String sFirmware;       // Firmware version string.                 [FUTURE USE]
  private String sVendor;         // Vendor name.                             [FUTURE USE]
  
  // ----------------=== Constructor ===----------------
  
  // Parses a discovery reply; 16-bit values are little-endian, unsigned bytes.
  public MTHost( byte[] _byaData ) {
    // The reply must hold at least 78 bytes, since the last field read ends at index 77. Example:
    // bytes 0x02,0x01 give 0x0102 = 258, which under "256*Major+Minor" means version 1.2.
    iVersion  = ((_byaData[1]&0xFF)<<8) + (_byaData[0]&0xFF);
    iType     = ((_byaData[3]&0xFF)<<8) + (_byaData[2]&0xFF);
    sAdminIP  = BytesToString(  _byaData, 4, 4,  1 );
    sDataIP   = sAdminIP;   // Admin IP==data IP.
    // Fixed-width text fields: 8..23, 24..39, 40..55, 56..65. Each one ends at its first zero byte
    // or at its full width.
    sHostName = BytesToString(  _byaData, 8,16,  0 );
    sGroupName= BytesToString( _byaData,24,16,  0 );
    sFirmware = BytesToString( _byaData,40,16,  0 );
    sVendor   = BytesToString( _byaData,56,10,  0 );
    // Each MAC byte is written as unpadded lowercase hex, so 0x0A gives "a", not "0a".
    sMAC      = BytesToString(_byaData,66,6,    2 );
    // The ports sit little-endian at 72..77, in the order HTTP, WebDAV, FTP.
    iHttpPort = ((_byaData[73]&0xFF)<<8) + (_byaData[72]&0xFF);
    iWebDavPort=((_byaData[75]&0xFF)<<8) + (_byaData[74]&0xFF);
    iFtpPort  = ((_byaData[77]&0xFF)<<8) + (_byaData[76]&0xFF);
    
    // Must run last, because it builds the URLs from the IPs and ports set above.
    DefaultSetup();
  }
  
  public MTHost( String _sAdminIP, String _sDataIP ) {
    // Clear runs first so every field not set below gets its default: ports 80/21/80/8080 and
    // empty strings.
    Clear();
  
    // Loopback is used only when both IPs are null. A null data IP on its own falls back to the
    // admin IP.
    if( null==_sAdminIP
     && null==_sDataIP ) {
    	// Loopback IP and ports when no IP is given.
      sAdminIP = sDataIP = "127.0.0.1";
      iAdminPort      = 10080;
      iFtpPort        = 10021;
      iHttpPort       = 10080;
      iWebDavPort     = 18080;
    } else {
      sAdminIP = _sAdminIP;
      sDataIP  = (null==_sDataIP) ? sAdminIP : _sDataIP;
    }
    
    DefaultSetup();
  }
  
  // ----------------=== Internal Tools ===----------------
  
  // 0==String, 1==IP, 2==Hex+':'
  private String BytesToString(  byte[] _byaData, int _iStart, int _iLen, int _iType ) {
    String sResult = "";  // In case of wrong parameters.
    int iLength = 0;
    char[] cha = new char[_iLen];

    switch( _iType ) {
    case 1:
      for( int i=0; i<_iLen; i++ ) {
        // The separator goes only between bytes, so the result has no leading or trailing dot.
        if( 0<sResult.length() ) {
          sResult += '.';
        }
        int iByte = _byaData[i+_iStart];
        if( iByte<0 ) {
          iByte += 256;   // Byte==signed-char for java.
        }
        sResult += String.valueOf( iByte );
      }//end for

      break;

    case 2:
      for( int i=0; i<_iLen; i++ ) {
        if( 0<sResult.length() ) {
          sResult += ':';
        }
        int iByte = _byaData[i+_iStart];
        if( iByte<0 ) {
          iByte += 256;   // Byte==signed-char for java.
        }
        sResult += Integer.toHexString(iByte);
      }//end for

      break;

    default:
      // The text stops at the first zero byte. With no zero byte, all _iLen bytes are kept.
      for( int i=0; i<_iLen; i++ ) {
        cha[i] = (char)_byaData[i+_iStart];
        if( 0!=cha[i] ) {
          ++iLength;
        } else {
          break;
        }
      }//end for
      sResult = String.copyValueOf( cha, 0, iLength );
    }
    
    return sResult;
  }
  
  // Called by 2 constructors.
  private void DefaultSetup() {
    sAdminUrl = "http://"+ sAdminIP +":" + String.valueOf(iAdminPort);
    sAdminID  = "admin";
    sAdminPW  = "admin";
    sDataUrl  = "http://"+ sDataIP +":" + String.valueOf(iWebDavPort);
    sDataID   = "guest";
    sDataPW   = "";
    
    // Subclasses replace these values after the super constructor returns.
    sRootPath = "/webdav/disk1";
    iProtocol = PROTOCOL_WEBDAV;  

  }
  
  // ----------------=== Publics ===----------------

  public void Clear() {
    sHostName = "";
    sAdminUrl = "";
    sAdminID  = "";
    sAdminPW  = "";
    sDataUrl  = "";
    sDataID   = "";
    sDataPW   = "";
    sRootPath = "";
    sVendorID = "";
    sMAC      = "";
    iProtocol = PROTOCOL_UNKNOWN;
    CloseIO();

    sAdminIP  = "";
    iAdminPort= 80;   // HTTP
    sDataIP   = "";
    iFtpPort  = 21;   // FTP
    iHttpPort = 80;   // HTTP
    iWebDavPort= 8080;// HTTP
    iVersion  = 0;
    iType     = 0;
    sGroupName= "";
    sFirmware = "";
    sVendor   = "";
  }
  
  public void CloseIO() {
    // This only drops the reference; nothing is closed on the old MT_FileIO.
    mtFileIO = null;
  }

  // Get Firmware Version of this host.
  public String GetFirmwareVersion( int _iTimeoutSecond, boolean _bEZConnect ) {
    String sResult = "";

    // If we're in EZConnect, use the loopback address.
    String sUrl = ((_bEZConnect) ? "http://127.0.0.1:10080" : sAdminUrl) + "/fwver.htm";
    Log.v( "MTHost", " \n*************************"   +"\n* GetFirmwareVersion - begin"
        +"\n*------------------------"   +"\nUrl....: "+ sUrl );

    String strHtml = MTLoader.HttpRequest(sUrl, null, _iTimeoutSecond, false);
    
    // indexOf returns -1 for a missing tag, so the check below also rejects a missing or reversed
    // body. Example: "<body> 0.24.3\n</body>" gives "0.24.3".
    int iStart = strHtml.indexOf("<body>");
    int iEnd = strHtml.indexOf("</body>");
    if( 0 <=iStart  &&  iStart < iEnd ) {
      iStart += 6;  // Length of "<body>".
      try {
        sResult = strHtml.substring( iStart, iEnd );
        sResult = sResult.trim();
        // This runs after trim, so it also removes newlines and tabs inside the text.
        sResult = sResult.replaceAll("\n", "");
        sResult = sResult.replaceAll("\t", "");
      } catch (IndexOutOfBoundsException _e) {
        _e.printStackTrace();
      }
    }
    Log.v( "MTHost", "\nVersion: " + sResult
        + "\n*------------------------"
        + "\n* GetFirmwareVersion - end"
        + "\n*************************\n " );
    return sResult;
  }
  
  /**
   * Only PROTOCOL_WEBDAV creates a file IO. Any other protocol leaves mtFileIO null and returns
   * false.
   */
  public boolean OpenIO( Context _cntx, int _iTimeoutSecond, String _sSingleDirectory, boolean _bHasOthersDirectory, boolean _bHideExtension, boolean _bEZConnect ) {
    boolean bResult = false;

    CloseIO();
    switch( iProtocol ) {
      case PROTOCOL_WEBDAV:
        mtFileIO = new MTFileWebDAV( _cntx,sDataUrl, sDataID, sDataPW, sRootPath, _sSingleDirectory, _bHasOthersDirectory, _bHideExtension );
        break;
    }
    
    if( null!=mtFileIO ) {
      bResult = mtFileIO.IsReady();
      // sMAC is overwritten with the WiFi BSSID, replacing any MAC taken from a discovery reply.
      sMAC    = MTUtil.sWiFiBSSID;    // For WebDAV, use WiFi BSSID.
      mtFileIO.SetConnectionTimeout(_iTimeoutSecond);

      // Supported extensions and external MIME groups.
      try {
        List<String> list = new ArrayList<String>(); 
        // Each group starts and ends with '.', so every extension is enclosed in dots. The groups
        // are ordered audio, image, video, document.
        list.add( ".aac.aif.m4a.mid.midi.mp3.ogg.wav.wma." );                                       // Audio
        list.add( ".bmp.gif.jpeg.jpg.png." );                                                       // Image
        list.add( ".3gp.asf.avi.divx.mkv.mov.mp4.mpeg.mpg.rm.rmvb.wmv." );                          // Video
        list.add( ".csv.doc.docx.epub.htm.html.odp.pdf.ppt.pptx.rtf.txt.xls.xlsx." );               // Document
        mtFileIO.SetSupportedExtensions( list );  
        
        List<String> listExt = new ArrayList<String>(); 
        // Five empty placeholders keep each group at the index named in its comment (5 to 10).
        listExt.add( "" );
        listExt.add( "" );
        listExt.add( "" );
        listExt.add( "" );
        listExt.add( "" );
        listExt.add( ".xls.xlsx." );              // 5: Excel
        listExt.add( ".epub.htm.html." );         // 6: HTML
        listExt.add( ".pdf." );                   // 7: PDF
        listExt.add( ".ppt.pptx." );              // 8: Powerpoint
        listExt.add( ".csv.rtf.txt." );           // 9: Rich
        listExt.add( ".doc.docx." );              //10: Word
        mtFileIO.SetExternalMime( listExt );   
        
        listExt.clear();
      } catch( IllegalArgumentException _e ) {
        _e.printStackTrace();
      } catch( UnsupportedOperationException _e ) {
        _e.printStackTrace();
      }
    }
    return bResult;
  }
  
}
