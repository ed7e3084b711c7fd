// Stand-in for Urban Airship's PushService, written from this app's callers (a service that
// extends it and overrides onStart and onDestroy): it records whether it was started. No push
// connection is opened.
package com.urbanairship.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

	private boolean started = false;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		started = true;
	}

	@Override
	public void onDestroy() {
		started = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Whether onStart ran (and onDestroy has not since). */
	public boolean isStarted() {
		return started;
	}
}
