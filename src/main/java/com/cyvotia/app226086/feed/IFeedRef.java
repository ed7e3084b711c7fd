/*
 * Contract for a cache entry that exposes its loaded feed and a section title.
 */
package com.cyvotia.app226086.feed;

import com.cyvotia.app226086.feed.components.Feed;

public interface IFeedRef {
	Feed getFeed();
	
	String getSection();
	void setSection(String title);
}
