// Stand-in for Urban Airship's UAirship, written from this app's callers: take-off keeps the
// application and its options. No connection to a push service is made.
package com.urbanairship;

import android.app.Application;

public class UAirship {

	private static UAirship shared;

	private final Application application;
	private final AirshipConfigOptions options;

	private UAirship(Application application, AirshipConfigOptions options) {
		this.application = application;
		this.options = options;
	}

	public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
		shared = new UAirship(application, options);
	}

	/** The instance made by takeOff, or null before it. */
	public static synchronized UAirship shared() {
		return shared;
	}

	public Application getApplicationContext() {
		return application;
	}

	public AirshipConfigOptions getAirshipConfigOptions() {
		return options;
	}
}
