/*
 * Tests MTLocation's choice between GPS and network location updates, and its registration with
 * the system LocationManager. Robolectric's ShadowLocationManager delivers each simulated location
 * to registered listeners, and idling the main looper runs the callbacks. A second shadow refuses
 * GPS requests, to check that registration still works with the network provider alone. It also
 * checks that one remove call clears registration even after registering twice.
 */
package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MTLocationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	/**
	 * GetInstance returns the shared MTLocation object whose readings the tests inspect.
	 */
	private final MTLocation loc = MTLocation.GetInstance();

	private void Fix(String _sProvider, double _dLat, float _fAccuracy, long _lTime) {
		Location l = new Location(_sProvider);
		l.setLatitude(_dLat);
		l.setLongitude(-122.25);
		l.setAccuracy(_fAccuracy);
		l.setTime(_lTime);
		// Only delivered while MTLocation is registered; the idle below runs the callback before
		// the test reads the result.
		lm.simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void keepsTheBetterFixOfGpsAndNetworkUntilRemoved() {
		loc.RegisterLocationUpdates(app, null);
		Fix(LocationManager.GPS_PROVIDER, 37.4219983, 10, 1000000);
		// 37.4219983 gives six decimals as text, 37.421998, and the E6 integer 37421998.
		assertEquals("37.421998 -122.250000 37421998 -122250000", loc.LatitudeD6() + " " + loc.LongitudeD6() + " " + loc.LatitudeE6() + " " + loc.LongitudeE6());
		Fix(LocationManager.NETWORK_PROVIDER, 1, 500, 1001000);   // newer but much less accurate
		Fix(LocationManager.GPS_PROVIDER, 2, 50, 1002000);        // same provider, a little less accurate
		// The GPS reading at 2 replaced 37.42 despite 50 m against 10 m accuracy, while the
		// network reading at 1 with 500 m accuracy was refused.
		assertEquals(2, loc.Latitude(), 0);
		Fix(LocationManager.NETWORK_PROVIDER, 3, 40, 1003000);    // more accurate
		Fix(LocationManager.GPS_PROVIDER, 4, 5, 1003000 - 180000); // far older
		// A reading 180000 ms older than the current one loses even with 5 m accuracy.
		assertEquals(3, loc.Latitude(), 0);
		Fix(LocationManager.GPS_PROVIDER, 5, 900, 1003000 + 180000); // far newer
		// A reading 180000 ms newer wins even with 900 m accuracy.
		assertEquals(5, loc.Latitude(), 0);
		loc.RemoveLocationUpdates();
		Fix(LocationManager.NETWORK_PROVIDER, 6, 1, 2000000);
		// After removal, new readings no longer change the stored latitude.
		assertEquals(5, loc.Latitude(), 0);
	}

	/** Host setup: a phone that refuses GPS requests (no GPS, or coarse location only). */
	@Implements(LocationManager.class)
	public static class ShadowNoGps extends ShadowLocationManager {
		@Implementation
		@Override
		protected void requestLocationUpdates(String _sProvider, long _lTime, float _fDistance, LocationListener _l) {
			// Only GPS requests throw; other providers register as usual.
			if (LocationManager.GPS_PROVIDER.equals(_sProvider))
				throw new SecurityException("no GPS");
			super.requestLocationUpdates(_sProvider, _lTime, _fDistance, _l);
		}
	}

	@Test
	@Config(shadows = ShadowNoGps.class)
	public void networkWithoutGpsAndOneRegistrationAtATime() {
		// Registration must survive the GPS refusal and still receive network readings.
		loc.RegisterLocationUpdates(app, null);
		Fix(LocationManager.NETWORK_PROVIDER, 7, 20, 1000000);
		assertEquals(7, loc.Latitude(), 0);
		// Registers again, now with a listener, without removing the first registration.
		loc.RegisterLocationUpdates(app, new LocationListener() {
			@Override
			public void onLocationChanged(Location _l) {
			}
		});
		loc.RemoveLocationUpdates();
		// A single remove leaves no listener at all, so the second registration did not add to the
		// first.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}
}
