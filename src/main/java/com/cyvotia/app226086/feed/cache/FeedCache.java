/*
 * Caches feed entries keyed by URL and answers IFeedStore lookups by unwrapping the stored
 * CacheFeedRef. Every put first binds the ref to this cache so its loaders can reach the feed
 * provider, which has to be supplied through setFeedProvider. Entry counts come from SystemConfig
 * at construction, while TTL, byte capacity and reap cycle are applied in init after the base
 * class initialises.
 */
package com.cyvotia.app226086.feed.cache;

import android.content.Context;

import com.cyvotia.app226086.cache.async.AsyncTTLCache;
import com.cyvotia.app226086.config.SystemConfig;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.feed.IFeedStore;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.feed.provider.FeedCacheProvider;
import com.cyvotia.app226086.util.StorageUtils;

public class FeedCache extends AsyncTTLCache<String, CacheFeedRef> implements IFeedStore {

	private FeedCacheProvider feedProvider;
	
	public FeedCache(Context context) {
		// Initial and maximum entry counts default to 1 and 200 when they are not configured.
		super(context, SystemConfig.getInstance().getIntProperty("feed.cache.initialCapacity", 1), SystemConfig.getInstance().getIntProperty("feed.cache.maxCapacity", 200));
	}

	public final FeedCacheProvider getFeedProvider() {
		return feedProvider;
	}

	public final void setFeedProvider(FeedCacheProvider provider) {
		this.feedProvider = provider;
	}

	@Override
	public Feed getFeed(String url) {
		CacheFeedRef ref = super.get(url);
		// A URL with no cached ref yields null.
		return ref != null ? ref.getFeed() : null;
	}

	@Override
	public Feed getFeedShallow(String url) {
		return getFeed(url);
	}

	@Override
	public Entity getFeedEntry(String feedUrl, String entryUrl) {
		Feed feed = getFeed(feedUrl);
		// Searches for the entry inside the feed and gives null when the feed itself is absent.
		return feed != null ? feed.findByUrl(entryUrl) : null;
	}
	
	@Override
	public void getFeed(String url, final ICallback<Feed> callback) {
		// adapts the cache ref callback to a feed callback
		super.get(url,
			new ICallback<CacheFeedRef>() {
			
				@Override
				public void onMessage(String message) {
					callback.onMessage(message);
				}
				
				@Override
				public void onError(Exception e, Integer result) {
					callback.onError(e, result);
				}
				
				@Override
				public void onCompleteUI(CacheFeedRef object, Integer result) {
					// Both completion paths pass on only the ref's feed and leave the result code
					// unchanged.
					callback.onCompleteUI(object.getFeed(), result);
				}
				
				@Override
				public void onCompleteImmediate(CacheFeedRef object, Integer result) {
					callback.onCompleteImmediate(object.getFeed(), result);
				}
			}													
		);
	}

	@Override
	public void init(Context context) {
		super.init(context);
		
		setDefaultTTL(SystemConfig.getInstance().getLongProperty("feed.cache.defaultTTL", -1L));
		// The SD key is used when external storage is available; both keys default to 5242880
		// bytes (5 × 1024 × 1024).
		if(StorageUtils.isExternalStorageAvailable()) {
			setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("feed.cache.maxSDCapacityBytes", 5242880L));
		} else {
			setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("feed.cache.maxCapacityBytes", 5242880L));
		}
		setReapCycle(SystemConfig.getInstance().getLongProperty("feed.cache.reapCycle", -1L));
	}
	
	@Override
	public boolean put(String strKey, CacheFeedRef object) {
		// Binding the ref before storing it lets its loaders find this cache's provider.
		object.setCache(this);
		return super.put(strKey, object);
	}

	@Override
	public boolean put(String strKey, CacheFeedRef ref, long lTTL) {
		ref.setCache(this);
		return super.put(strKey, ref, lTTL);
	}
	
	@Override
	protected boolean ignoreLastResult() {
		return true;
	}
}
