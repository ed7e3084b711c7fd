/*
 * Resolves the cache directory from Context.getExternalCacheDir, keeping an existing directory and
 * creating a missing one. It hands off to the parent lookup when external storage is unavailable
 * or the platform returns no directory.
 */
package com.cyvotia.app226086.storage;

import android.content.Context;

import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.StorageUtils;

import java.io.File;

public class ExternalStorageManagerAPI8 extends ExternalStorageManager {
	@Override
	public File getAppStoragePath(Context context) {
		if (null == path) {
			if (StorageUtils.isExternalStorageAvailable()) {
				path = context.getExternalCacheDir();
				if (null == path || path.exists()) {
					// path is still null here, so the parent lookup runs in full.
					if (null == path) {
						path = super.getAppStoragePath(context);
					}
				} else if (!path.mkdirs()) {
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
