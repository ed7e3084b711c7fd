// Stand-in for the Socialize SDK's Socialize lifecycle hooks, written from this app's callers: a
// plain stand-in that counts the activities it was told about. No sharing service is reached.
package com.socialize;

import android.app.Activity;
import android.os.Bundle;

public class Socialize {

	private static int created = 0;
	private static int resumed = 0;

	public static synchronized void onCreate(Activity context, Bundle savedInstanceState) {
		created++;
	}

	public static synchronized void onPause(Activity context) {
		resumed--;
	}

	public static synchronized void onResume(Activity context) {
		resumed++;
	}

	public static synchronized void onDestroy(Activity context) {
		created--;
	}

	/** Activities created and not yet destroyed. */
	public static synchronized int getCreatedCount() {
		return created;
	}

	/** Activities resumed and not yet paused. */
	public static synchronized int getResumedCount() {
		return resumed;
	}
}
