/*
 * Contract for writing a whole TTLCache to a backing store and loading it back into a given cache.
 */
package com.cyvotia.app226086.cache.store;

import android.content.Context;

import com.cyvotia.app226086.cache.ICacheable;
import com.cyvotia.app226086.cache.TTLCache;

public interface ICacheStore<K extends Comparable<K>, E extends ICacheable<K>, C extends TTLCache<K, E>> {
	
	public void restore(Context context, C cache) throws Exception;
	public void save(Context context, C cache) throws Exception;
	
}
