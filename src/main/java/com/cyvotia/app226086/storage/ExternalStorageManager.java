/*
 * Resolves the app cache directory at Android/data/<package>/cache/ on external storage and
 * creates it if needed. It falls back to the parent's internal cache directory when storage is
 * unavailable or creation fails.
 */
package com.cyvotia.app226086.storage;

import android.content.Context;
import android.os.Environment;

import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.StorageUtils;

import java.io.File;

public class ExternalStorageManager extends InternalCacheStorageManager {
	/**
	 * Set once by the first lookup, including a fallback result, and shared with subclasses.
	 */
	protected File path = null;
	@Override
	public File getAppStoragePath(Context context)	{
		if (null == path) {
			if (StorageUtils.isExternalStorageAvailable()) {
				path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/cache/");
				if (!path.exists() && !path.mkdirs()) {
					LogSystem.getLogger().warn("Failed to create cache path [" + path + "]");
					path = super.getAppStoragePath(context);
				}
			} else {
				path = super.getAppStoragePath(context);
			}
		}

		return path;
	}
}
