// Stand-in for Urban Airship's PushPreferences, written from this app's callers: keeps the
// push-enabled flag and a push id (a UUID made here once) in the app's shared preferences.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushPreferences {

	private static final String FILE = "urbanairship_standin";

	private final Context context;
	private final SharedPreferences prefs;

	PushPreferences(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	Context getContext() {
		return context;
	}

	/** The id made for this install on first use. */
	public synchronized String getPushId() {
		String id = prefs.getString("push_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("push_id", id).commit();
		}
		return id;
	}

	public boolean isPushEnabled() {
		return prefs.getBoolean("push_enabled", false);
	}

	void setPushEnabled(boolean enabled) {
		prefs.edit().putBoolean("push_enabled", enabled).commit();
	}
}
