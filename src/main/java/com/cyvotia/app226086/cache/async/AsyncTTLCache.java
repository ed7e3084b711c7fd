package com.cyvotia.app226086.cache.async;

import android.content.Context;

import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.cache.TTLCache;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.systems.LogSystem;

public class AsyncTTLCache<K extends Comparable<K>, E extends IAsyncCacheable<K>> extends TTLCache<K,E>
{
	private CacheableLoadDataTaskQueue<E, ICallback<E>, K> queue;
	/**
	 * Failed objects are retried until their attempt count exceeds this; 0 or less removes the
	 * limit.
	 */
	private int maxAttempts = 5; 
	
	public AsyncTTLCache(Context context, int initialCapacity, int maxCapacity)
	{
		super(context, initialCapacity, maxCapacity);
	}
	
	public AsyncTTLCache(Context context, int initialCapacity)
	{
		super(context, initialCapacity);
	}
	
	public AsyncTTLCache(Context context)
	{
		super(context);
	}
	
	@Override
	public void destroy(Context context)
	{
		super.destroy(context);
		if (this.queue != null) this.queue.stop();
	}
	
	@Override
	public void init(Context context)
	{
		super.init(context);
		// Every init starts a fresh queue and worker thread; get must not be called before init
		// because the queue is still null.
		this.queue = new CacheableLoadDataTaskQueue<E, ICallback<E>, K>();
		this.queue.start();
	}
	
	/**
	 * Cancels the task that is currently loading
	 */
	public final void cancelLast()
	{
		if (this.queue != null)
		{
			this.queue.cancelLast();
		}
	}

	/**
	 * Method to load an object asynchronously.
	 * You won't get a return
	 * 
	 * 
	 * @param key
	 * @param callback
	 */
	public void get(K key, ICallback<E> callback)
	{
		// Cache hits and misses call both callback methods on the calling thread; only loads go
		// through the queue. The callback must not be null.
		boolean reloadObject = false;		
		E object = super.get(key);
		if (object != null)
		{
			int lastResult = object.getLastResult();
			reloadObject = ignoreLastResult();
			if (!reloadObject)
			{
				// An object whose last result carries the SUCCESS flag goes on to be returned or
				// loaded without counting against attempts.
				reloadObject = (object.getLastResult() & Result.MASK) == Result.SUCCESS;
				if (!reloadObject)
				{
					// Once attempts pass the limit, the stored failure code is returned and no new
					// load is started.
					if (this.maxAttempts > 0 && object.getAttempts() > this.maxAttempts)
					{
						reloadObject = false;
						LogSystem.getLogger().info("Max attempts for [" + key + "] of [" + this.maxAttempts + "] exceeded");
					}
					else
					{
						reloadObject = true;
					}
				}
			}
			
			if (reloadObject)
			{
				//Object is already loaded (i.e. DB or Network call is already complete)
				if (object.isDataLoaded(this.context))
				{
					// Fetch from the cache, return it instead
					callback.onCompleteImmediate(object, Result.RESULT_SUCCESS_CACHE);
					callback.onCompleteUI(object, Result.RESULT_SUCCESS_CACHE);
				}
				//Data must be loaded
				else
				{
					//Attempt to load the data again
					object.incrementAttempts();
					// The worker sets dead after its loop ends, so a stopped queue is restarted
					// here before enqueueing.
					if (this.queue.isDead())
					{
						LogSystem.getLogger().error("CacheableLoadDataTaskQueue is dead!  Restarting");
						this.queue.start();
					}
					this.queue.enqueue(new CacheableLoadDataTask<E, ICallback<E>, K>(object, callback, this.context));
				}
			}
			else
			{
				callback.onCompleteImmediate(object, lastResult);
				callback.onCompleteUI(object, lastResult);
			}
		}
		else
		{
			// A key the underlying cache does not hold gets a null object with
			// RESULT_FAIL_NOT_FOUND.
			callback.onCompleteImmediate(null, Result.RESULT_FAIL_NOT_FOUND);
			callback.onCompleteUI(null, Result.RESULT_FAIL_NOT_FOUND);
		}
		
	}
	
	/**
	 * If AsyncTTLCache overrides this to return true, objects that were NOT loaded successfully 
	 * will be loaded again
	 * 
	 * @return True if the object should be reloaded every time get is called, even if the object has already
	 * 	       attempted to contact the data source(i.e. network calls, calls to the database, etc) and
	 *         said alls were unsuccessful.  Otherwise, the previous result is returned
	 */
	protected boolean ignoreLastResult() { return false; }
	
	public final int getMaxAttempts()
	{
		return this.maxAttempts;
	}
	
	public final void setMaxAttempts(int max)
	{
		this.maxAttempts = max;
	}
	
}
