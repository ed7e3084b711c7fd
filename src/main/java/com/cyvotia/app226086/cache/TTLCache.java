package com.cyvotia.app226086.cache;

import android.content.Context;

import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.systems.LogSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A cache whose entries expire after a time to live. Expired entries are reaped every reap
 * cycle; entries past the maximum count or byte size leave oldest first. Every entry that leaves
 * is told through onRemove. A TTL, reap cycle or limit of zero or less means none.
 */
public class TTLCache<K extends Comparable<K>, E extends ICacheable<K>>
{
	private static final int DEFAULT_INITIAL_CAPACITY = 16;

	protected Context context;

	/**
	 * Insertion order, so the first entry is the oldest.
	 */
	private final LinkedHashMap<K, Entry> entries;
	private final int maxCapacity;
	private long maxCapacityBytes = -1;
	private long defaultTTL = -1;
	private long reapCycle = -1;
	private ICacheableFactory<K, E> objectFactory;

	private Timer reaper;
	private boolean initialized = false;
	private boolean paused = false;

	private final class Entry
	{
		final E object;
		/**
		 * Time in millis after which the entry is reaped, or 0 for never.
		 */
		final long expires;

		Entry(E object, long ttl)
		{
			this.object = object;
			this.expires = ttl > 0 ? System.currentTimeMillis() + ttl : 0;
		}
	}

	public TTLCache(Context context, int initialCapacity, int maxCapacity)
	{
		this.context = context;
		this.entries = new LinkedHashMap<K, Entry>(Math.max(initialCapacity, 1));
		this.maxCapacity = maxCapacity;
	}

	public TTLCache(Context context, int initialCapacity)
	{
		this(context, initialCapacity, -1);
	}

	public TTLCache(Context context)
	{
		this(context, DEFAULT_INITIAL_CAPACITY);
	}

	/**
	 * Starts reaping.
	 */
	public void init(Context context)
	{
		if (context != null) this.context = context;
		synchronized (this)
		{
			initialized = true;
			restartReaper();
		}
	}

	/**
	 * Stops reaping and empties the cache; the entries are told that they were not expired.
	 */
	public void destroy(Context context)
	{
		synchronized (this)
		{
			initialized = false;
			restartReaper();
		}
		removeAll(context != null ? context : this.context);
	}

	/**
	 * Returns the entry for the key after calling its onGet; an entry whose onGet returns false
	 * leaves the cache. A missing key gets a new object from the object factory when one is set,
	 * which is put under the key.
	 */
	public synchronized E get(K key)
	{
		if (key == null) return null;
		Entry entry = entries.get(key);
		if (entry != null)
		{
			if (entry.object.onGet(context)) return entry.object;
			entries.remove(key);
			entry.object.onRemove(context, false);
		}
		if (objectFactory != null)
		{
			E object = objectFactory.create(key);
			if (object != null) put(key, object);
			return object;
		}
		return null;
	}

	/**
	 * Puts the object with the default TTL.
	 */
	public boolean put(K key, E object)
	{
		return put(key, object, defaultTTL);
	}

	/**
	 * Puts the object as the newest entry, replacing any entry under the key, and calls its
	 * onPut. The object is kept whatever onPut returns; that result is returned.
	 */
	public synchronized boolean put(K key, E object, long ttl)
	{
		if (key == null || object == null) return false;
		Entry old = entries.remove(key);
		entries.put(key, new Entry(object, ttl));
		if (old != null && old.object != object) old.object.onRemove(context, false);
		boolean result = object.onPut(context, key);
		trim();
		return result;
	}

	/**
	 * Empties the cache; the entries are told that they were not expired.
	 */
	public void clear()
	{
		removeAll(context);
	}

	/**
	 * @return A copy of the keys, oldest first
	 */
	public synchronized Set<K> keySet()
	{
		return new LinkedHashSet<K>(entries.keySet());
	}

	public synchronized void setDefaultTTL(long ttl)
	{
		this.defaultTTL = ttl;
	}

	/**
	 * Caps the summed getSizeInBytes of the entries.
	 */
	public synchronized void setMaxCapacityBytes(long maxBytes)
	{
		this.maxCapacityBytes = maxBytes;
	}

	/**
	 * How often, in millis, expired entries are reaped and the limits applied.
	 */
	public synchronized void setReapCycle(long cycle)
	{
		this.reapCycle = cycle;
		restartReaper();
	}

	public synchronized void setObjectFactory(ICacheableFactory<K, E> factory)
	{
		this.objectFactory = factory;
	}

	/**
	 * Stops reaping until resume.
	 */
	public synchronized void pause()
	{
		paused = true;
		restartReaper();
	}

	public synchronized void resume()
	{
		paused = false;
		restartReaper();
	}

	/**
	 * Removes the expired entries, then applies the limits.
	 */
	private synchronized void reap()
	{
		long now = System.currentTimeMillis();
		int count = 0;
		Iterator<Entry> it = entries.values().iterator();
		while (it.hasNext())
		{
			Entry entry = it.next();
			if (entry.expires > 0 && entry.expires <= now)
			{
				it.remove();
				entry.object.onRemove(context, true);
				count++;
			}
		}
		count += trim();
		if (count > 0) LogSystem.getLogger().debug("TTLCache reaped " + count + " entries");
	}

	/**
	 * Removes the oldest entries while the cache is over its entry or byte limit.
	 * 
	 * @return How many entries were removed
	 */
	private int trim()
	{
		int count = 0;
		long bytes = 0;
		if (maxCapacityBytes > 0)
		{
			for (Entry entry : entries.values())
			{
				bytes += entry.object.getSizeInBytes(context);
			}
		}
		Iterator<Entry> it = entries.values().iterator();
		while (it.hasNext() && ((maxCapacity > 0 && entries.size() > maxCapacity) || (maxCapacityBytes > 0 && bytes > maxCapacityBytes)))
		{
			Entry entry = it.next();
			if (maxCapacityBytes > 0) bytes -= entry.object.getSizeInBytes(context);
			it.remove();
			entry.object.onRemove(context, true);
			count++;
		}
		return count;
	}

	private void removeAll(Context context)
	{
		List<Entry> removed;
		synchronized (this)
		{
			removed = new ArrayList<Entry>(entries.values());
			entries.clear();
		}
		for (Entry entry : removed)
		{
			entry.object.onRemove(context, false);
		}
	}

	/**
	 * Stops the reaper, and starts a new one when the cache is initialised, not paused and has a
	 * reap cycle.
	 */
	private synchronized void restartReaper()
	{
		if (reaper != null)
		{
			reaper.cancel();
			reaper = null;
		}
		if (initialized && !paused && reapCycle > 0)
		{
			reaper = new Timer("TTLCache reaper", true);
			reaper.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					try
					{
						reap();
					}
					catch (Exception e)
					{
						ErrorHandler.handleException(e);
					}
				}
			}, reapCycle, reapCycle);
		}
	}
}
