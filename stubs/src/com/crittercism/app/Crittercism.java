// Stand-in for Crittercism's Crittercism, written from this app's callers: it records each call
// (readable through the static accessors below) and sends nothing.
package com.crittercism.app;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crittercism {

	private static final List<String> calls = new ArrayList<String>();
	private static JSONObject metadata;

	public static synchronized void init(Context context, String appId, String key, String secret,
			boolean... settings) {
		calls.add("init " + appId + " " + key + " " + secret);
	}

	public static synchronized void setMetadata(JSONObject data) {
		metadata = data;
		calls.add("setMetadata " + data);
	}

	/** Each call so far, as "method arguments", oldest first. */
	public static synchronized List<String> getCalls() {
		return Collections.unmodifiableList(new ArrayList<String>(calls));
	}

	/** The metadata last set, or null. */
	public static synchronized JSONObject getMetadata() {
		return metadata;
	}

	/** Forgets every recorded call. */
	public static synchronized void reset() {
		calls.clear();
		metadata = null;
	}
}
