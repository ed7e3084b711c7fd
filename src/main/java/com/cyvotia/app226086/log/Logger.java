package com.cyvotia.app226086.log;

/**
 * Abstraction for the logging activities.
 * Just a simple set of methods to allow the Singleton
 * pattern to be used and be called from everywhere in the code
 * without losing the possibility of change the underlying logging
 * tool. 
 */
public abstract class Logger {
	
	/**
	 * Return if the debug level is enabled.
	 */
	public abstract boolean isDebugEnabled();
	
	/**
	 * Return if the info level is enabled.
	 */
	public abstract boolean isInfoEnabled();
	
	/**
	 * Debug helper
	 */
	public abstract void debug(String message);
	
	/**
	 * Info helper
	 */
	public abstract void info(String message);
	
	/**
	 * Warn helper
	 */
	public abstract void warn(String message);
	public abstract void warn(String message, Throwable ex);
	
	/**
	 * Error helper
	 */
	public abstract void error(String message);
	public abstract void error(String message, Throwable ex);
}
