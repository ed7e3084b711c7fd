/*
 * Lookup contract for feeds by URL: synchronous reads of a feed or a single entry, an asynchronous
 * read that reports through a callback, and cancellation.
 */
package com.cyvotia.app226086.feed;

import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.feed.components.Feed;

public interface IFeedStore {
	Feed getFeed(String url);
	Feed getFeedShallow(String url);
	Entity getFeedEntry(String feedUrl, String entryUrl);
	void getFeed(String url, ICallback<Feed> callback);
	
	void cancelLast();
}
