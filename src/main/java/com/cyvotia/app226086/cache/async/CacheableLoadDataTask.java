/*
 * Holds what one background load needs: the item to load, the callback to notify and the Context
 * passed to its load. AsyncTTLCache builds one per load, and the queue hands it to
 * AsyncCacheableLoadTask, which reads it through the getters.
 */
package com.cyvotia.app226086.cache.async;

import android.content.Context;

import com.cyvotia.app226086.event.ICallback;

/**
 * Class encompassing the data required to load asynchronous data. 
 * 
 * 
 * @param <T>
 * @param <C>
 */
public class CacheableLoadDataTask<T extends IAsyncCacheable<K>, C extends ICallback<T>, K extends Comparable<K>>
{
	private C callback;
	private T cacheable;
	private Context context;
	
	public CacheableLoadDataTask(T cacheable, C callback, Context context)
	{
		this();
		this.callback = callback;
		this.cacheable = cacheable;
		this.context = context;
	}
	
	public CacheableLoadDataTask() {}

	public C getCallback()
	{
		return callback;
	}

	public void setCallback(C callback)
	{
		this.callback = callback;
	}

	public T getCacheable()
	{
		return cacheable;
	}

	public void setCacheable(T cacheable)
	{
		this.cacheable = cacheable;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}
}
