package com.pelralia.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class of Host Manager Interface.
 * Remarks:
 *   Thread-unsafe class.
 */
public class MTHostManager {

  // Passed parameters:
  private Context cntx_Parent;    // Context of owner activity.
  private View view_Parent;       // View to be updated in owner activity.
  private int iTimeoutSecond;     // Connection timeout
  private String sSingleDirectory;// Single-directory mode.
  private boolean bOthersDirectory; // "Others" flag of file-browser.
  private boolean bHideExtension; // Hide-extension mode.
  
  // Publics:
  public MTHost mt_Host;      // Current selected/connected host.
                                  // It can be null if selected is not valid.
                                  
  // ------------------------------ Private ------------------------------
  
  // Miscellaneous:
  private List<Object> aHost;     // Array of host-infos.
  private int iSelectedIndex;     // Index of selected host in "aHost".      
  private boolean bEZConnected;   // Has connected with EZConnect.
  private String sDiscoverIP;     // Address the discovery request is sent to.
  
  // Final Constants:
  private static final int HOST_DISCOVER_PORT       = 14675;  // Port to discover HOST.
  private static final int HOST_DISCOVER_TIMEOUT    =  1000;  // Also for receiving and sending.
  private static final int DEFAULT_CONNECTION_TIMEOUT=  10;
  private static final String PREF_SELECTED_INDEX  = "MTHostManager_SelectedIndex";
  private static final String PREF_DEFAULT_IP      = "MTHostManager_DefaultIP";
  private static final String PREF_DISCOVER_IP     = "MTHostManager_DiscoverIP";
  
  public static final String VENDOR_ID_CODETEK_WEBDAV = "21";
  public static final String VENDOR_ID_GENERIC_FTP    = "23";
  public static final String VENDOR_ID_GENERIC_WEBDAV = "24";
  public static final String VENDOR_ID_IDEALBT_WEBDAV = "25";

  public MTHostManager( Context _cntx, View _view, int _iTimeoutSecond, String _sSingleDirectory, boolean _bHasOthersDirectory, boolean _bHideExtension ) {
    cntx_Parent = _cntx;
    view_Parent = _view;
    // A zero or negative timeout falls back to 10 seconds.
    iTimeoutSecond = (0<_iTimeoutSecond) ? _iTimeoutSecond: DEFAULT_CONNECTION_TIMEOUT;
    sSingleDirectory = _sSingleDirectory;
    bOthersDirectory = _bHasOthersDirectory;
    bHideExtension = _bHideExtension;

    aHost = new ArrayList<Object>();
    mt_Host = null;
    iSelectedIndex = 0;
    
    // Restore the selected host index.
    SharedPreferences pref = cntx_Parent.getSharedPreferences( cntx_Parent.getPackageName(), Context.MODE_PRIVATE );
    // The restored index may exceed the list size; GetFileIO checks it before use.
    iSelectedIndex = pref.getInt( PREF_SELECTED_INDEX, 0 );
    sDiscoverIP = pref.getString( PREF_DISCOVER_IP, "255.255.255.255" );
    
    // Add a default host in the list.
    MTHost mtHost = new MTHost(pref.getString( PREF_DEFAULT_IP, "192.168.99.1" ), null);
    try {
      aHost.add(mtHost);
    } catch( IllegalArgumentException _e ) {
      _e.printStackTrace();
    } catch( UnsupportedOperationException _e ) {
      _e.printStackTrace();
    }

  }
  
  // Discover hosts in the LAN, and insert them into the managed list.
  // Discover does an Open instantly to assure the host connectable.
  private boolean DiscoverHost( int _iPort, int _iTimeoutMSec ) {
    boolean bResult = false;

    DatagramSocket ds = null;
    MTHost mtHost = null;

    Log.v( "MTHostManager", " \n*************************"
        +"\n* DiscoverHost - begin"
        +"\n*------------------------"
        );

    try {
      ds = new DatagramSocket();
      ds.setBroadcast(true);
      // setSoTimeout takes milliseconds, so the 1000 passed by GetFileIO waits 1 s per receive.
      ds.setSoTimeout(_iTimeoutMSec);

      // 1) Broadcast request.
      byte[] byaTx = new byte[80];
      // The request is 80 bytes, with byte 0 set to 1 and all others 0.
      byaTx[0] = 1;

      try{
        InetAddress ip = InetAddress.getByName(sDiscoverIP);
        DatagramPacket tx = new DatagramPacket( byaTx, byaTx.length, ip, _iPort );
        ds.send(tx);

        // 2) Wait for replies from the discover port until the receive times out.
        byte[] byaRx = new byte[80];
        DatagramPacket rx = new DatagramPacket( byaRx, byaRx.length );
        // This loop ends only by exception. A receive timeout throws SocketTimeoutException, an
        // IOException caught below, and then step 3 runs. Each reply reuses byaRx, so only the
        // last reply from port 14675 is kept.
        while(true) {
          ds.receive(rx);
          if( HOST_DISCOVER_PORT == rx.getPort() ) {
            mtHost = new MTHost(byaRx);
          }
        }//while(true)
      } catch( IllegalArgumentException _e ) {
        _e.printStackTrace();
      } catch( UnsupportedOperationException _e ) {
        _e.printStackTrace();
      } catch( UnknownHostException _e ) {
        _e.printStackTrace();
      } catch( IOException _e ) {
        _e.printStackTrace();
      }

      // 3) If the host has been discovered:
      if( null!=mtHost ) {
        // A non-empty vendor ID makes OpenHost skip the firmware request and build a
        // MTHostCodeTek.
        mtHost.sVendorID = VENDOR_ID_CODETEK_WEBDAV;
        boolean bExist = false;
        bResult = OpenHost(mtHost);
        
        if( bResult ) {
          for( int i=0; i<aHost.size(); ++i ) {
            MTHost hostSlot = (MTHost) aHost.get(i);
            if( null!=hostSlot ) {
              // Hosts with an empty MAC never match, so the default host is never selected here.
              if( 0<hostSlot.sMAC.length() ) {
                if( 0==hostSlot.sMAC.compareTo(mtHost.sMAC) ) {
                  iSelectedIndex = i;
                  bExist = true;
                  break;
                }
              }
            }
          }

          if( !bExist ) {
            // Insert it to DB.
            mtHost.sHostName = MTUtil.sWiFiSSID;
            if( InsertHostToDB(mtHost) ) {
              // InsertHostToDB appends at the end, so the new host's index is size-1.
              iSelectedIndex = aHost.size()-1;
              SaveSettings();
            }
          }
        }
      }//if(null!=mtHost)
    } catch( IndexOutOfBoundsException _e ) {
      _e.printStackTrace();
    } catch( SocketException _e ) {
      _e.printStackTrace();
      
    }
      
    if( null!=ds ) {
      ds.close();
    }

    Log.v( "MTHostManager", "Result: " + String.valueOf(bResult)
        + "\n*------------------------"
        + "\n* DiscoverHost - end"
        + "\n*************************\n " );
    return bResult;
  }
  
  // Open a host, creating the vendor-specific host from its firmware version.
  private boolean OpenHost( MTHost _mtHost ) {
    boolean bResult = false;

    Log.v( "MTHostManager", " \n*************************"
        +"\n* OpenHost - begin"
        +"\n*------------------------"
        );

    if( null!=_mtHost ) {
      MTHost mth = null;

      // Connect and get the fw.ver for customized parsing.
      String strFWVer = "";
      // A known vendor ID is turned into a version string. Example: "21" gives "0.21.0", and the
      // two characters after the first dot give "21" again.
      if( null!=_mtHost.sVendorID && 0<_mtHost.sVendorID.length() ) {
        strFWVer = "0."+ _mtHost.sVendorID +".0";
      } else {  
        strFWVer = _mtHost.GetFirmwareVersion(iTimeoutSecond, bEZConnected);
      }

      // Create derived-hosts.
      if( 0<strFWVer.length() ) {
        try {
          int iIndex = strFWVer.indexOf('.');
          // With fewer than two characters after the dot this throws, is caught, and mth stays
          // null, so the result is false. Without a dot, indexOf gives -1 and the first two
          // characters are used.
          String strVendorID = strFWVer.substring(iIndex+1, iIndex+3);

          // A generic FTP vendor creates no host and returns false. Any unrecognized ID, including
          // generic WebDAV, opens the passed host unchanged.
          if( 0!=strVendorID.compareTo(VENDOR_ID_GENERIC_FTP) ) {
            if(0==strVendorID.compareTo(VENDOR_ID_CODETEK_WEBDAV)) {
              // In EZConnect mode the host's IPs are ignored and loopback is used.
              if( bEZConnected ) {
                // null==IP:
                mth = new MTHostCodeTek(null, null);
              } else {
                mth = new MTHostCodeTek( _mtHost.sAdminIP, _mtHost.sDataIP );
              }
            } 
            
            else if(0==strVendorID.compareTo(VENDOR_ID_IDEALBT_WEBDAV)) {
              if( bEZConnected ) {
                // null==IP:
                mth = new MTHostIdealBT(null, null);
              } else {
                mth = new MTHostIdealBT( _mtHost.sAdminIP, _mtHost.sDataIP );
              }
            }            

            else {
              mth = _mtHost;  // Default is generic WebDAV. 
            }
          }
        } catch (IndexOutOfBoundsException _e) {
          _e.printStackTrace();
        }
      }//if(0<strFWVer.length())
      
      // Open data-IO:
      if( null!=mth ) {
        // mt_Host is set before OpenIO, so on failure the else branch below must clear it.
        mt_Host = mth;   // Passed to "GetFileIO".

        bResult = mt_Host.OpenIO( cntx_Parent, iTimeoutSecond, sSingleDirectory, bOthersDirectory, bHideExtension, bEZConnected );
        mt_Host.mtFileIO.SetMaxTransferCount(1);
      }
      
      if( bResult ) {
        Log.v( "MTHostManager",
            "VendorID: " + mth.sVendorID
            + "\nHostName: " + mth.sHostName
            + "\nBSSID...: " + mth.sMAC
        );

      } else {
        if( null!=mt_Host && null!=mt_Host.mtFileIO ) {
          // A 404 status still counts as opened and keeps the host and its IO.
          if( 404== mt_Host.mtFileIO.StatusCode() ) {
            bResult = true;
          } else {
            mt_Host.CloseIO();
            // Clearing mt_Host makes the next GetFileIO call try to open a host again.
            mt_Host = null; // MTHost of "mtFileIO" will be GC'ed.
          }
        }
      }
    }
    Log.v( "MTHostManager", "Result..: " + String.valueOf(bResult)
        + "\n*------------------------"
        + "\n* OpenHost - end"
        + "\n*************************\n " );
    return bResult;
  }
  
  private void SaveSettings() {
    SharedPreferences pref = cntx_Parent.getSharedPreferences( cntx_Parent.getPackageName(), Context.MODE_PRIVATE );
    SharedPreferences.Editor edit = pref.edit();
    edit.putInt(PREF_SELECTED_INDEX, iSelectedIndex);
    // commit writes synchronously before returning.
    edit.commit();
  }
  
  @SuppressWarnings("unused")
  private boolean DeleteHostFromDB( MTHost _mtHost ) {
    boolean bResult = false;

    return bResult;
  }
  
  /**
   * The list lives in memory only; SaveSettings persists just the selected index.
   */
  private boolean InsertHostToDB( MTHost _mtHost ) {
    boolean bResult = false;

    try {
      aHost.add(_mtHost);
      bResult = true;
    } catch( IllegalArgumentException _e ) {
      _e.printStackTrace();
    } catch( UnsupportedOperationException _e ) {
      _e.printStackTrace();
    }
    return bResult;
  }
  
  // This function is invoked for UI controllers to connect data.
  // Errors need to be warned and hosts needed to be enumerated are handled at here.
  public MT_FileIO GetFileIO() {
    MT_FileIO mtResult = null;
    
    // Open a host if none is connected.
    if( null==mt_Host ) {
      boolean bOpened = false;

      // Clear if broken.
      mt_Host = null;

      // Order: the saved selection first, then LAN discovery, then the error is shown and null is
      // returned.
      if( !aHost.isEmpty() && iSelectedIndex<aHost.size() ) {
        try {
          MTHost mtHost = (MTHost) aHost.get( iSelectedIndex );
          if( null!=mtHost ) {
            bOpened = OpenHost( mtHost );
          }
        } catch( IndexOutOfBoundsException _e ) {
          _e.printStackTrace();
        }
      }

      // Discover in LAN to get at least 1 host.
      if( !bOpened ) {
        bOpened = DiscoverHost( HOST_DISCOVER_PORT, HOST_DISCOVER_TIMEOUT );
      }

      if( !bOpened ) {
        // Show the connection error.
        MTUtil.ShowConnectionError( cntx_Parent, view_Parent, true );
      }
    }
    
    if( null!=mt_Host ) {
      mtResult = mt_Host.mtFileIO;
    }
    
    return mtResult;
  }

  // Change the operation mode for EZConnect to loopback IP/PORT.
  // bEZConnect==true if the app is EZ connected.
  public void SetEZConnected( boolean _bEZConnected ) {
    // This affects only later OpenHost calls; an already opened host keeps its URLs.
    bEZConnected = _bEZConnected;
  }

}
