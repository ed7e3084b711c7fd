// Stand-in for Flurry's FlurryAgent, written from this app's callers: it records each call
// (readable through the static accessors below) and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

	private static final List<String> calls = new ArrayList<String>();
	private static final List<Map<String, String>> eventParams = new ArrayList<Map<String, String>>();
	private static long continueSessionMillis = 0;
	private static int openSessions = 0;

	public static synchronized void setContinueSessionMillis(long millis) {
		continueSessionMillis = millis;
		calls.add("setContinueSessionMillis " + millis);
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
		calls.add("onStartSession " + apiKey);
	}

	public static synchronized void onEndSession(Context context) {
		openSessions--;
		calls.add("onEndSession");
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
		eventParams.add(parameters == null ? null : new HashMap<String, String>(parameters));
		calls.add("logEvent " + eventId);
	}

	public static synchronized void onError(String errorId, String message, String errorClass) {
		calls.add("onError " + errorId + " " + errorClass + " " + message);
	}

	/** Each call so far, as "method arguments", oldest first. */
	public static synchronized List<String> getCalls() {
		return Collections.unmodifiableList(new ArrayList<String>(calls));
	}

	/** The parameters of each logEvent call, oldest first. */
	public static synchronized List<Map<String, String>> getEventParameters() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(eventParams));
	}

	/** Sessions started and not yet ended. */
	public static synchronized int getOpenSessions() {
		return openSessions;
	}

	public static synchronized long getContinueSessionMillis() {
		return continueSessionMillis;
	}

	/** Forgets every recorded call. */
	public static synchronized void reset() {
		calls.clear();
		eventParams.clear();
		continueSessionMillis = 0;
		openSessions = 0;
	}
}
