// Stand-in for the Google Maps v1 add-on's MapActivity, written from this app's callers: a plain
// Activity that a map screen extends. No map service is used.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the screen shows a route; the subclass answers. */
	protected abstract boolean isRouteDisplayed();
}
