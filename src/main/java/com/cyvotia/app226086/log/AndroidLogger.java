/*
 * Sends messages to the Android log under one fixed tag, dropping any whose level is below the
 * threshold held in logLevel.
 */
package com.cyvotia.app226086.log;

import android.util.Log;

/**
 * Logger for android environments.
 * 
 * This logger obeys to the tool provided by the SDK. It can be verbose or not 
 * according to the correspondent option provided. 
 */
public class AndroidLogger extends Logger {

	public final static int DEBUG = 1;
	public final static int INFO = 2;
	public final static int WARN = 3;
	public final static int ERROR = 4;
	
	private final static String defaultTag = "CyvoTia";
	
	/**
	 * A message is written when logLevel is at most its level: with WARN (3), debug and info are
	 * dropped while warn and error pass; the default DEBUG passes everything, and any value above
	 * 4 silences every method.
	 */
	private int logLevel = AndroidLogger.DEBUG;
	
	public boolean isDebugEnabled() {
		return logLevel <= AndroidLogger.DEBUG;
	}

	public boolean isInfoEnabled() {
		return logLevel <= AndroidLogger.INFO;
	}

	public void debug(String message) {
		if(this.isDebugEnabled()) {
			Log.d(defaultTag, message);
		}
	}

	public void error(String message) {
		if(logLevel <= AndroidLogger.ERROR) {
			Log.e(defaultTag, message);
		}
	
	}

	public void error(String message, Throwable throwable) {
		if(logLevel <= AndroidLogger.ERROR) {
			Log.e(defaultTag, message, throwable);
		}
	}

	public void info(String message) {
		if(logLevel <= AndroidLogger.INFO) {
			Log.i(defaultTag, message);
		}

	}

	public void warn(String message) {
		if(logLevel <= AndroidLogger.WARN) {
			Log.w(defaultTag, message);
		}
	
	}

	public void warn(String message, Throwable throwable) {
		if(logLevel <= AndroidLogger.WARN) {
			Log.w(defaultTag, message, throwable);
		}
	}
	
	public final int getLogLevel() {
		return logLevel;
	}
	/**
	 * No range check is made, so callers may pass any int.
	 */
	public final void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

}
