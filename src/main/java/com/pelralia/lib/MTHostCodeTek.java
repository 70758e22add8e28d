/*
 * Builds the host settings for vendor ID 21 on top of the base host setup, then logs the resulting
 * URLs and root path.
 */
package com.pelralia.lib;

import android.util.Log;

/**
 * Class of vendor-specific WebDAV server.
 */
public class MTHostCodeTek extends MTHost {
  
  public MTHostCodeTek( String _sAdminIP, String _sDataIP ) {
    super( _sAdminIP, _sDataIP );
    iWebDavPort = (null==_sAdminIP && null==_sDataIP) ? 18081 : 8081; // Loopback port when no IP is given.
    sAdminUrl = "http://"+ sAdminIP +":" + String.valueOf(iAdminPort);
    sDataUrl  = "http://"+ sDataIP  +":" + String.valueOf(iWebDavPort);
    sDataID   = "guest";
    sDataPW   = "";
    sRootPath = "/webdav/disk1";
    sVendorID = MTHostManager.VENDOR_ID_CODETEK_WEBDAV;
    iProtocol = PROTOCOL_WEBDAV;

    Log.v( "MTHostCodeTek", " \n*************************"
        +"\n* constructor - begin"
        +"\n*------------------------"
        +"\nProtocol: " + String.valueOf(iProtocol)
        +"\nAdminUrl: " + sAdminUrl
        +"\n DataUrl: " + sDataUrl
        +"\nRootPath: " + sRootPath
        +"\n*------------------------"
        +"\n* constructor - end"
        +"\n*************************\n " );
  }
  
}
