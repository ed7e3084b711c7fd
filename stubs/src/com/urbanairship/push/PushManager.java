// Stand-in for Urban Airship's PushManager, written from this app's callers: enablePush records
// that push is on in the preferences (which hold a generated push id). Nothing is sent anywhere.
package com.urbanairship.push;

import com.urbanairship.UAirship;

public class PushManager {

	private static PushManager shared;

	private final PushPreferences preferences;

	private PushManager(PushPreferences preferences) {
		this.preferences = preferences;
	}

	/** The manager of the application that took off; throws before takeOff. */
	public static synchronized PushManager shared() {
		UAirship airship = UAirship.shared();
		if (airship == null) {
			throw new IllegalStateException("UAirship.takeOff must be called first");
		}
		if (shared == null || shared.preferences.getContext() != airship.getApplicationContext()) {
			shared = new PushManager(new PushPreferences(airship.getApplicationContext()));
		}
		return shared;
	}

	public static void enablePush() {
		shared().preferences.setPushEnabled(true);
	}

	public PushPreferences getPreferences() {
		return preferences;
	}
}
