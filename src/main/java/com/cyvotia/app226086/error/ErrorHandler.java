/*
 * Static helpers that send exceptions and warnings to the logger from LogSystem. handleException
 * first reports to the analytics system when one exists and then logs the full stack trace.
 * logException prints the stack trace when no logger is set. logSimpleException logs only the
 * message and exception text, and writes nothing when there is no logger.
 */
package com.cyvotia.app226086.error;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.log.Logger;
import com.cyvotia.app226086.systems.LogSystem;

public final class ErrorHandler {
	
	public final static void logException(Throwable e){
		Logger logger = LogSystem.getLogger();
		if (logger != null) {
			logger.error(e.getMessage(), e);
		} else {
			e.printStackTrace();
		}
	}
	
	public final static void logSimpleException(String message, Throwable e){
		Logger logger = LogSystem.getLogger();
		if (logger != null) {
			logger.error(message + ":" + e.getMessage());
		}
	}
	
	public final static void handleException(Throwable e) {
		if (SystemManager.getInstance().getAnalyticsSystem() != null){
			SystemManager.getInstance().getAnalyticsSystem().reportError(e);
		}
		logException(e);
	}

	public final static void handleWarning(String msg, Throwable e) {
		LogSystem.getLogger().warn(msg, e);
	}
	
	public final static void handleSimpleWarning(String msg, Throwable e) {
		if (e != null){
			LogSystem.getLogger().warn(msg + ":" + e.getMessage());
		} else {
			LogSystem.getLogger().warn(msg);
		}
	}

}
