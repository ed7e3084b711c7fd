package com.cyvotia.app226086.systems;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's last known location, without asking for updates.
 */
public class LocationSystem extends BaseSystem {

	private LocationManager locationManager;

	@Override
	protected boolean doOnCreate(Context context) throws Exception {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		return true;
	}

	/**
	 * The newest last known fix among the enabled providers, or null when there is none (or no
	 * permission to read it).
	 */
	public Location getLocation() {
		if (locationManager == null) {
			return null;
		}
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				LogSystem.getLogger().warn("No permission to read location from [" + provider + "]");
			}
		}
		return best;
	}
}
