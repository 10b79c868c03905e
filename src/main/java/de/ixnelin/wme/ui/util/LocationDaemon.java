/*
 * Lazily creates one shared instance on the first getInstance call; synchronization stops
 * concurrent first calls from creating two.
 */
package de.ixnelin.wme.ui.util;

import android.location.LocationManager;

public class LocationDaemon {

	private static LocationDaemon instance = null;

	public static synchronized LocationDaemon getInstance() {
		if (instance == null) {
			instance = new LocationDaemon();
		}
		return instance;
	}

	private LocationManager locMan;

	private LocationDaemon() {
	}

}
