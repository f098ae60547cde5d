/*
 * Singleton that registers once for network-provider location updates and keeps the latest fix as
 * text in a static field. Any thread can read that field through getLocation. start must run
 * before updates arrive; until then, or if registration fails, the location stays "".
 */
package com.zalbevo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known coarse location, kept up to date by a LocationUpdateListener on the
 * network provider once start has been called.
 */
final class LocationProvider {

	private static LocationProvider instance = null;

	private static String location = "";

	private LocationProvider(Context context) {
		// Failures such as a missing permission or provider are ignored. The instance is still
		// set, so start never tries again.
		try {
			LocationManager manager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			updateLocation(manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			// Updates arrive at most every 600000 ms (ten minutes) or after 500 m of movement, on
			// the calling thread's looper.
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000L, 500.0F,
					new LocationUpdateListener(this));
		} catch (Exception e) {
		}
	}

	/**
	 * Registers for location updates; later calls do nothing. Call on a thread with a looper.
	 */
	static synchronized void start(Context context) {
		if (instance == null) {
			instance = new LocationProvider(context);
		}
	}

	/**
	 * @return "latitude,longitude", or "" while no location is known
	 */
	static String getLocation() {
		return location;
	}

	static void updateLocation(Location newLocation) {
		// A null fix leaves the previous text in place.
		if (newLocation != null) {
			// Latitude 12.5 and longitude 45.25 give "12.5,45.25".
			location = newLocation.getLatitude() + "," + newLocation.getLongitude();
		}
	}
}
