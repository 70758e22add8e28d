/*
 * Singleton that tracks the device's best known location. RegisterLocationUpdates subscribes a
 * listener to the GPS and network providers through the application context, and seeds locaCurrent
 * with the last known fix. The default listener replaces locaCurrent only when IsBetterLocation
 * accepts the new fix. The accessors read locaCurrent as degrees, six-decimal strings or integer
 * microdegrees, and return 0 or "" while there is no fix.
 */
package com.pelralia.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MTLocation {
    /**
     * 120000 ms; it is compared with differences of Location.getTime(), which are also in
     * milliseconds.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Created once when the class loads; the private constructor means GetInstance is the only way
     * to reach it.
     */
    private static MTLocation SELF = new MTLocation();

    /**
     * This field and hdlr_Location remember the last registration, so RemoveLocationUpdates can
     * undo it.
     */
    private Context cntx_Parent;
    private LocationListener hdlr_Location;
    public Location locaCurrent;
    /**
     * Only onLocationChanged acts; provider and status changes are ignored.
     */
    private LocationListener hdlrDefault = new LocationListener() {

        @Override
        public void onLocationChanged(Location _location) {
            if (IsBetterLocation(locaCurrent, _location)) {
                locaCurrent = _location;
            }
        }

        @Override
        public void onProviderDisabled(String _sProvider) {
        }

        @Override
        public void onProviderEnabled(String _sProvider) {
        }

        @Override
        public void onStatusChanged(String _sProvider, int _iStatus, Bundle _bndlExtra) {
        }

    };
    /**
     * US symbols keep '.' as the decimal separator whatever the device locale, and the pattern
     * always gives six decimals, for example 12.5 becomes "12.500000".
     */
    private DecimalFormat frmtDecimal = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));

    private MTLocation() {
    }

    public String DoubleToD6(double _dValue) {
        return(frmtDecimal.format(_dValue));
    }
    public static MTLocation GetInstance() {
        return(SELF);
    }
    /**
     * Accepts _new when there is no current fix, or when _new is more than two minutes newer. A
     * fix more than two minutes older is rejected. In between, a more accurate fix wins. Otherwise
     * a newer one wins when it is equally accurate, or at most 200 less accurate and from the same
     * provider. _new must not be null.
     */
    public boolean IsBetterLocation(Location _current, Location _new) {
        boolean bResult = false;
        if (_current == null) {
            bResult = true;
        } else {
          // Check whether the new location fix is newer or older
          long lInterval = _new.getTime() - _current.getTime();
          boolean bSignificantNewer = (lInterval > TWO_MINUTES);
          boolean bSignificantOlder = (lInterval < -TWO_MINUTES);
          boolean bNewer = (lInterval > 0);
          if(bSignificantNewer) {
              bResult = true;
          } else if(!bSignificantOlder) {
              // If the new location fix is more accurate and not significantly older,
              // use the new location. Smaller accuracy values mean a more accurate fix.
              int iAccuracy = (int) (_new.getAccuracy() - _current.getAccuracy());
              if(iAccuracy < 0) {
                  bResult = true;
              } else if(bNewer) {
                  if(iAccuracy == 0) {
                      bResult = true;
                  } else if(iAccuracy <= 200) {
                      String sProviderNew = _new.getProvider();
                      String sProviderCurrent = _current.getProvider();
                      if(sProviderNew == null) {
                          if(sProviderCurrent == null) {
                              bResult = true;
                          }
                      } else {
                          if(sProviderNew.compareTo(sProviderCurrent) == 0) {
                              bResult = true;
                          }
                      }
                  }
              }
          }
        }
        return(bResult);
    }
    public double Latitude() {
        return(locaCurrent == null ? 0.0d : locaCurrent.getLatitude());
    }
    public String LatitudeD6() {
        return(locaCurrent == null ? "" : frmtDecimal.format(locaCurrent.getLatitude()));
    }
    public int LatitudeE6() {
        // The cast truncates toward zero, so 35.6895129 becomes 35689512.
        return(locaCurrent == null ? 0 : (int) (locaCurrent.getLatitude() * 1E6));
    }
    public double Longitude() {
        return(locaCurrent == null ? 0.0d : locaCurrent.getLongitude());
    }
    public String LongitudeD6() {
        return(locaCurrent == null ? "" : frmtDecimal.format(locaCurrent.getLongitude()));
    }
    public int LongitudeE6() {
        return(locaCurrent == null ? 0 : (int) (locaCurrent.getLongitude() * 1E6));
    }
    /**
     * Requests GPS and network updates with no time or distance threshold. With a null listener
     * the default keeps locaCurrent updated. A caller's listener does not, so locaCurrent keeps
     * the last known fix. A GPS request that throws leaves the network one. An earlier
     * registration is removed first.
     */
    public void RegisterLocationUpdates(Context _cntx, LocationListener _hdlrLocation) {
        RemoveLocationUpdates();
        cntx_Parent = (_cntx == null) ? null : _cntx.getApplicationContext(); // the singleton holds no activity
        hdlr_Location = (_hdlrLocation == null) ? hdlrDefault : _hdlrLocation;
        if (cntx_Parent != null && hdlr_Location != null) {
            LocationManager locMgr = (LocationManager) cntx_Parent.getSystemService(Context.LOCATION_SERVICE);
            if (locMgr != null) {
                try {
                    locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, hdlr_Location);
                } catch (RuntimeException _e) {
                    _e.printStackTrace();
                }
                try {
                    locMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, hdlr_Location);
                    // This overwrites locaCurrent without IsBetterLocation, so registering again
                    // can replace a better fix, or set null when neither provider has a last known
                    // fix.
                    locaCurrent = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if(locaCurrent == null) {
                        locaCurrent = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                } catch (SecurityException _e) {
                    _e.printStackTrace();
                } catch (IllegalArgumentException _e) {
                    _e.printStackTrace();
                } catch (RuntimeException _e) {
                    _e.printStackTrace();
                }
            }
        }
    }
    /**
     * Does nothing before the first registration. The fields are not cleared, so calling it again
     * repeats removeUpdates for the same listener.
     */
    public void RemoveLocationUpdates() {
        if (cntx_Parent != null && hdlr_Location != null) {
            LocationManager locMgr = (LocationManager) cntx_Parent.getSystemService(Context.LOCATION_SERVICE);
            if (locMgr != null) {
                try {
                    locMgr.removeUpdates(hdlr_Location);
                } catch (IllegalArgumentException _e) {
                    _e.printStackTrace();
                }
            }
        }
    }
}
