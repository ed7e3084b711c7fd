/*
 * Builds a new CacheFeedRef for a URL, already bound to the given FeedCache so its loaders can
 * reach the feed provider.
 */
package com.cyvotia.app226086.feed.cache;

import com.cyvotia.app226086.cache.ICacheableFactory;

public class FeedCacheRefFactory implements ICacheableFactory<String, CacheFeedRef> {

	private FeedCache feedCache;
	
	public FeedCacheRefFactory(FeedCache feedCache) {
		this.feedCache = feedCache;
	}
	
	@Override
	public CacheFeedRef create(String url) {
		CacheFeedRef ref = new CacheFeedRef();
		ref.setUrl(url);
		ref.setCache(feedCache);
		return ref;
	}
}
