/*
 * A single process-wide holder of key/value settings loaded from an assets properties file. Until
 * init has run, every getter returns its default. The typed getters all go through getProperty,
 * which trims values. The number getters fall back to the caller's default, with a logged warning,
 * when parsing fails.
 */
package com.cyvotia.app226086.config;

import android.content.Context;

import com.cyvotia.app226086.error.ErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's system settings, read from assets/system.properties. Every getter gives its default
 * when the key is absent (or, for the number and boolean getters, not readable as one).
 */
public final class SystemConfig {

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final SystemConfig instance = new SystemConfig();

	private final Properties properties = new Properties();

	private SystemConfig() {
	}

	public static SystemConfig getInstance() {
		return instance;
	}

	/**
	 * (Re)loads the settings file, dropping any values loaded before.
	 */
	public synchronized void init(Context context) throws IOException {
		// Cleared first so that keys removed from the file do not survive a reload.
		properties.clear();
		InputStream in = context.getAssets().open("system.properties");
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	public String getProperty(String key) {
		return getProperty(key, null);
	}

	public String getProperty(String key, String defaultValue) {
		String value = properties.getProperty(key);
		// Trimming means a value such as " 30 " still parses as 30 in the number getters.
		return value == null ? defaultValue : value.trim();
	}

	public String getStringProperty(String key, String defaultValue) {
		return getProperty(key, defaultValue);
	}

	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = getProperty(key);
		// Boolean.parseBoolean gives true only for "true" in any case; any other text, even "yes",
		// gives false rather than the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public int getIntProperty(String key, int defaultValue) {
		String value = getProperty(key);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// A bad number is logged as a warning and then falls through to the default.
				ErrorHandler.handleSimpleWarning("Setting [" + key + "] is not a number", e);
			}
		}
		return defaultValue;
	}

	public long getLongProperty(String key, long defaultValue) {
		String value = getProperty(key);
		if (value != null) {
			try {
				return Long.parseLong(value);
			} catch (NumberFormatException e) {
				ErrorHandler.handleSimpleWarning("Setting [" + key + "] is not a number", e);
			}
		}
		return defaultValue;
	}
}
