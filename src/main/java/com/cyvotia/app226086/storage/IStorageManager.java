/*
 * Contract for resolving the directory where the app keeps cached files.
 */
package com.cyvotia.app226086.storage;

import android.content.Context;

import java.io.File;

public interface IStorageManager {
	public File getAppStoragePath(Context context);
}
