/*
 * Callback contract for cache gets, puts, and the start and end of a reap.
 */
package com.cyvotia.app226086.cache.event;

import com.cyvotia.app226086.cache.ICacheable;

public interface ICacheEventListener<K extends Comparable<K>, E extends ICacheable<K>> {
	void onGet(E cacheable);
	void onPut(E cacheable);
	void onReapStart();
	void onReapEnd(int numReaped);
}
