package com.cyvotia.app226086.util;

import android.os.Environment;

public final class StorageUtils {

	/**
	 * Returns true only for the MEDIA_MOUNTED state, so storage that is mounted read-only or
	 * absent gives false.
	 */
	public static final boolean isExternalStorageAvailable(){
		boolean mExternalStorageWriteable = false;
		
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    mExternalStorageWriteable = true;
		}
		return mExternalStorageWriteable;
	}
}
