package com.cyvotia.app226086.cache.async;

import android.content.Context;

import com.cyvotia.app226086.cache.ICacheable;
import com.cyvotia.app226086.event.ICallback;

/**
 * Defines state for ICacheable objects which may load in the background
 * 
 * 
 */
public interface IAsyncCacheable<K extends Comparable<K>> extends ICacheable<K>
{
	/**
	 * Indicates whether the data associates with the object has been loaded
	 * (i.e. has contacted the caller appropriate data source and obtained etheir null/empty or existing data)
	 * 
	 * @return True if the object has been loaded already.
	 */
	public boolean isDataLoaded(Context context);
	/**
	 * Loads the data associated with this object
	 */
	public <T> int loadData(Context context, ICallback<T> callback);
	/** 
	 * Sets the last result of data load attempt 
	 * @param value - A Result from Result
	 */
	public void setLastResult(int value);
	/**
	 * @return The last result from a data load attempt
	 * @see Result
	 */
	public int getLastResult();
	/**
	 * @return How many times we've attempted to get this particular cacheable
	 */
	public int getAttempts();
	/**
	 * Incrementes the amount of times we've attempted to get this particular cacheable 
	 */
	public void incrementAttempts();
}
