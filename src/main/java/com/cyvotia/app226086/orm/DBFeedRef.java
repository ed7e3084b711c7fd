/*
 * Pairs a Feed with a section label kept in the title field; only subclasses or this package can
 * set the feed.
 */
package com.cyvotia.app226086.orm;

import com.cyvotia.app226086.feed.IFeedRef;
import com.cyvotia.app226086.feed.components.Feed;

public class DBFeedRef implements IFeedRef {

	private Feed feed;
	private String title;

	public Feed getFeed() {
		return feed;
	}

	public String getSection() {
		return title;
	}

	public final void setSection(String title) {
		this.title = title;
	}

	protected final void setFeed(Feed feed) {
		this.feed = feed;
	}

}
