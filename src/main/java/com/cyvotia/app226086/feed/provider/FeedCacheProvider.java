/*
 * Supplies feeds named by a CacheFeedRef through the shared FeedProvider parsing, downloading into
 * the file the reference itself names.
 */
package com.cyvotia.app226086.feed.provider;

import android.content.Context;

import com.cyvotia.app226086.feed.FeedReader;
import com.cyvotia.app226086.feed.cache.CacheFeedRef;
import com.cyvotia.app226086.net.IDownloader;

import java.io.File;

public class FeedCacheProvider extends FeedProvider<CacheFeedRef> {

    public FeedCacheProvider(FeedReader reader, IDownloader downloader) {
        super(reader, downloader);
    }

    @Override
    public File getLocalTempFileForDownload(Context context, CacheFeedRef provd) {
        return provd.getFile(context);
    }

    @Override
    public boolean isRemoveTempFileAfterDownload() {
        // False keeps the downloaded file in place as the cached copy.
        return false;
    }
}
