/*
 * Holds the parsed Feed as the provider result's payload; it stays null until setData is called.
 */
package com.cyvotia.app226086.feed.provider;

import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.provider.ProviderResult;

public class FeedProviderResult extends ProviderResult<Feed> {

    private Feed feed;

    @Override
    public Feed getData() {
        return feed;
    }

    public void setData(Feed feed) {
        this.feed = feed;
    }

}
