// Stand-in for Urban Airship's AirshipConfigOptions, written from this app's callers: the options
// the app fills in before take-off. Nothing is read from or sent to a push service.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public String transport;
	public String productionAppKey;
	public String productionAppSecret;
	public boolean iapEnabled;
	public boolean inProduction;

	/** Options with nothing set; the app fills in the fields. */
	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
