/*
 * Shared parsing step for feed providers: the downloader is handed up to UrlDataProvider, and
 * loadFromStream turns a stream into a Feed with the held FeedReader, storing it on a
 * FeedProviderResult built by createResult.
 */
package com.cyvotia.app226086.feed.provider;

import android.content.Context;

import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.feed.FeedReader;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.net.IDownloader;
import com.cyvotia.app226086.provider.IProvidable;
import com.cyvotia.app226086.provider.UrlDataProvider;

import java.io.InputStream;

public abstract class FeedProvider<P extends IProvidable> extends
    UrlDataProvider<Feed, P, FeedProviderResult> {

    private FeedReader reader;

    public FeedProvider(FeedReader reader, IDownloader downloader) {
        super(downloader);
        this.reader = reader;
    }

    @Override
    public void loadFromStream(Context context, FeedProviderResult result, P provd, InputStream in)
        throws Exception {
        // The providable's URL goes to the reader along with the stream; a parse exception
        // propagates, so the result is never set to success.
        Feed f = reader.read(provd.getUrl(), in);
        result.setData(f);
        result.setResult(Result.RESULT_SUCCESS);
    }

    @Override
    public FeedProviderResult createResult() {
        return new FeedProviderResult();
    }

    public FeedReader getReader() {
        return reader;
    }
}
