/*
 * A DiskCacheStore whose cache file lives in the app storage directory given by the storage
 * system, under the file name passed to the constructor.
 */
package com.cyvotia.app226086.cache.store;

import android.content.Context;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.cache.ICacheable;
import com.cyvotia.app226086.cache.TTLCache;

import java.io.File;

public class AndroidCacheStore<K extends Comparable<K>, T extends IPersistable & ICacheable<K>, C extends TTLCache<K, T>> extends DiskCacheStore<K, T, C> {
	public AndroidCacheStore(String filename) {
		super(filename);
	}
	
	@Override
	public File getStorePath(Context context) {
		return SystemManager.getInstance().getStorageSystem().getManager().getAppStoragePath(context);
	}

}
