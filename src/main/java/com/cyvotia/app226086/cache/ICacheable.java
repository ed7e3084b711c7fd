package com.cyvotia.app226086.cache;

import android.content.Context;

/**
 * Methods to implement by every object stored in a cache
 * 
 * 
 */
public interface ICacheable<K extends Comparable<K>> 
{
	/**
	 * @return The unique identifier of the Cacheable object
	 */
	public K getKey();
	
	/**
	 * Method called when an object is removed from the cache
	 * 
	 * @param force - True to force and removal, or false to defer to the cacheable object
	 */
	public boolean onRemove(Context context, boolean force);

        /**
         * Size in bytes of this cached object for the given Context.
         */
        public long getSizeInBytes(Context context);

	/**
	 * Method the cache calls when an object is inserted into the cache
	 * 
	 * @return You may choose to put the result into the cache
	 */
	public boolean onPut(Context context, K cacheKey);
	
	/**
	 * Method the cache calls when an object is retrieved from the cache
	 * @return You may choose to remove this object from the cache
	 */
	public boolean onGet(Context context);
}
