/*
 * Returns the platform's internal cache directory and tries to create it when missing; a failed
 * creation is only logged, and the path is still returned.
 */
package com.cyvotia.app226086.storage;

import android.content.Context;

import com.cyvotia.app226086.systems.LogSystem;

import java.io.File;

public class InternalCacheStorageManager implements IStorageManager {
	public File getAppStoragePath(Context context) {
		File path = context.getCacheDir();
		if (!path.exists() && !path.mkdirs()) {
			LogSystem.getLogger().warn("Failed to create cache path [" + path + "]");
		}
		return path;
	}
}
