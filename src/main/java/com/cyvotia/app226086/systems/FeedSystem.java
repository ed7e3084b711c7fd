/*
 * Builds feed loading: a downloader that falls back from the HttpClient downloader to the URL one,
 * a URL-based feed provider pairing it with the CyvoTia feed reader, and a database-backed feed
 * store that callers may replace. Destroy tears down the downloader.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;

import com.cyvotia.app226086.config.SystemConfig;
import com.cyvotia.app226086.feed.IFeedStore;
import com.cyvotia.app226086.feed.provider.FeedUrlProvider;
import com.cyvotia.app226086.feed.reader.CyvoTiaFeedReader;
import com.cyvotia.app226086.net.FallbackDownloader;
import com.cyvotia.app226086.net.HttpClientDownloader;
import com.cyvotia.app226086.net.IDownloader;
import com.cyvotia.app226086.net.URLDownloader;
import com.cyvotia.app226086.orm.DBFeedStore;

public class FeedSystem extends BaseSystem {

    private FeedUrlProvider provider;
    private IFeedStore feedStore;
    private IDownloader feedDownloader;

    public FeedSystem() {
    }

    @Override
    protected boolean doOnCreate(Context context) throws Exception {
    	
    	HttpClientDownloader feedHttpDownloader = new HttpClientDownloader(context);
		URLDownloader feedUrlDownloader = new URLDownloader(context);
    	
		// Both downloaders share one limit, which defaults to 5242880 bytes, or 5 MiB.
		feedHttpDownloader.setMaxDataSizeBytes(SystemConfig.getInstance().getLongProperty("feed.provider.maxDataSizeBytes", 5242880));
		feedUrlDownloader.setMaxDataSizeBytes(feedHttpDownloader.getMaxDataSizeBytes());
		
		feedDownloader = new FallbackDownloader(feedHttpDownloader, feedUrlDownloader);
		feedDownloader.init(context);
		
		provider = new FeedUrlProvider(new CyvoTiaFeedReader(),	feedDownloader);
		
		feedStore = new DBFeedStore(context);

        return true;
    }
    
    @SuppressWarnings("unchecked")
	public <S extends IFeedStore> S getFeedStore() {
        // Unchecked cast to the caller's type; a mismatched type fails with ClassCastException
        // where the caller assigns the result.
        return (S) feedStore;
    }

    /**
     * Replaces the store built at creation; a later creation builds a new DB store again.
     */
    public void setFeedStore(IFeedStore feedStore) {
        this.feedStore = feedStore;
    }

    public final IDownloader getFeedDownloader() {
    	return feedDownloader;
    }
    
	public final FeedUrlProvider getProvider()
    {
    	return this.provider;
    }
    
    @Override
    protected void doOnDestroy(Context context) throws Exception {
    	if (feedDownloader != null) {
    		feedDownloader.destroy(context);
    	}
    	super.doOnDestroy(context);
    }

}
