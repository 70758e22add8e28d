/*
 * Builds the host settings for vendor ID 25: it keeps the base constructor's URLs and ports,
 * empties the data ID and password, and shortens the share root.
 */
package com.pelralia.lib;

import android.util.Log;

/**
 * Class of vendor-specific WebDAV server.
 */
public class MTHostIdealBT extends MTHost {

  public MTHostIdealBT( String _sAdminIP, String _sDataIP ) {
    super( _sAdminIP, _sDataIP );
    iProtocol = PROTOCOL_WEBDAV;
    sDataID   = "";
    sDataPW   = "";
    // "/webdav" replaces the base "/webdav/disk1"; sDataUrl stays as DefaultSetup built it.
    sRootPath = "/webdav";
    sVendorID = MTHostManager.VENDOR_ID_IDEALBT_WEBDAV;
    iProtocol = PROTOCOL_WEBDAV;

    Log.v( "MTHostIdealBT", " \n*************************"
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
