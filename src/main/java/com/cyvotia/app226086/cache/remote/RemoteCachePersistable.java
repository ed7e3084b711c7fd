package com.cyvotia.app226086.cache.remote;

import android.content.Context;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.cache.async.IAsyncCacheable;
import com.cyvotia.app226086.cache.store.AndroidCachePersistable;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.provider.IProvidable;
import com.cyvotia.app226086.systems.ConnectionSystem;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.HashUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache entry keyed by its url, filled from the local store first and from a provider when
 * needed.
 */
public abstract class RemoteCachePersistable extends
		AndroidCachePersistable<String> implements IAsyncCacheable<String>, IProvidable {
	
	protected String 	url;
	/**
	 * Starting result until a load or deserialize replaces it.
	 */
	protected int 		lastResult = Result.RESULT_NEW;
	/**
	 * The attempts counter is not part of serialize, so it restarts at zero on each restore.
	 */
	protected int 		attempts = 0;
	protected long 		lastTimeLoadedFromProvider = -1;
	
	@Override
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public int getLastResult() {
		return lastResult;
	}

	@Override
	public void setLastResult(int lastResult) {
		this.lastResult = lastResult;
	}
	
	/* (non-Javadoc)
	 * @see com.cyvotia.app226086.cache.store.AndroidCachePersistable#getFileName()
	 */
	@Override
	public String getFileName() {
		// The file name is built from url alone, and AndroidCachePersistable.getFile keeps the
		// first File it builds, so changing url later does not move the file.
		return HashUtils.getMd5Hash(url);
	}
	
	/* (non-Javadoc)
	 * @see com.cyvotia.app226086.cache.store.IPersistable#deserialize(android.content.Context, java.util.Map)
	 */
	@Override
	public void deserialize(Context context, Map<String, String> data) {
		// Integer.parseInt and Long.parseLong throw NumberFormatException on a missing or
		// non-numeric value.
		this.lastResult = Integer.parseInt(data.get("result"));
		this.lastTimeLoadedFromProvider = Long.parseLong(data.get("lastTimeLoadedFromProvider"));
		this.url = data.get("url");
	}

	/* (non-Javadoc)
	 * @see com.cyvotia.app226086.cache.store.IPersistable#serialize(android.content.Context)
	 */
	@Override
	public Map<String, String> serialize(Context context) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("result", String.valueOf(lastResult));
		// A null url is skipped by FilePersistable.save, so it reads back as null.
		data.put("url", url);
		data.put("lastTimeLoadedFromProvider", String.valueOf(lastTimeLoadedFromProvider));
		return data;
	}
	
	@Override
	public <T> int loadData(Context context, ICallback<T> callback) {
		// First try to load from our files, and unmarshall into myself.
		int result = loadFromLocalStore(context, callback);
		
		// Nothing usable locally, so hit the provider.
		if((result & Result.MASK) == Result.RESULT_FAIL) {
			// The provider result is returned whether or not it succeeds; only a match on
			// SUCCESS under the mask records the load time.
			result = doProviderLoad(context, callback);
			if ((result & Result.MASK) == Result.SUCCESS) {
				lastTimeLoadedFromProvider = System.currentTimeMillis(); 
			}
		} else if (result == Result.RESULT_SUCCESS_EXPIRED) {
			// Local copy has expired.
			LogSystem.getLogger().info(url + " has expired, force load from provider...");
			// If the reload does not match, the expired local result is returned and the load time
			// is kept.
			int newResult = doProviderLoad(context, callback);
			if ((newResult & Result.MASK) == Result.SUCCESS) {
				lastTimeLoadedFromProvider = System.currentTimeMillis();
				result = newResult;
			}
		}
		
		return result;
	}

	/**
	 * Not connected gives RESULT_FAIL_NO_CONNECTION without calling the provider; under the mask that
	 * is RESULT_FAIL, so loadData never records a load time for it.
	 */
	private final <T> int doProviderLoad(Context context, ICallback<T> callback) {
		if ( SystemManager.getInstance().getConnectionSystem().getConnectionState().equals(ConnectionSystem.State.CONNECTED)) {
			return loadFromProvider(context, callback);
		} else {
			return Result.RESULT_FAIL_NO_CONNECTION;
		}
	}

	@Override
	public boolean restore(Context context) throws Exception {
		// Overrides the file read in FilePersistable, so onGet reads no file; data comes in
		// through loadData.
		return true;
	}
	
	@Override
	public String getKey() {
		return this.url;
	}
	
	@Override
	public final int getAttempts() {
		return this.attempts;
	}

	@Override
	public final void incrementAttempts() {
		this.attempts++;
	}
	
	public final long getLastTimeLoadedFromProvider() {
		return lastTimeLoadedFromProvider;
	}

	/**
	 * Loads an instance of this cacheable from the local store.
	 * 
	 * @param <T>
	 * @param context
	 * @param callback
	 * @return
	 */
	protected abstract <T> int loadFromLocalStore(Context context, ICallback<T> callback);
	
	/**
	 * Loads an instance of this cacheable from this instance's backing provider.
	 * 
	 * @param context
	 * @param callback
	 * @return
	 */
	protected abstract <T> int loadFromProvider(Context context, ICallback<T> callback);
	
}
