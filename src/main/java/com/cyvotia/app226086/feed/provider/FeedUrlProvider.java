/*
 * Downloads feeds from plain URLs into a file under app storage that the base provider parses, and
 * marks that file for removal afterwards.
 */
package com.cyvotia.app226086.feed.provider;

import android.content.Context;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.feed.FeedReader;
import com.cyvotia.app226086.net.IDownloader;
import com.cyvotia.app226086.provider.SimpleUrlProvidable;
import com.cyvotia.app226086.util.HashUtils;

import java.io.File;

public class FeedUrlProvider extends FeedProvider<SimpleUrlProvidable> {
    public FeedUrlProvider(FeedReader reader, IDownloader downloader) {
        super(reader, downloader);
    }

    @Override
    public File getLocalTempFileForDownload(Context context, SimpleUrlProvidable provd) {
        String appStorage = SystemManager.getInstance().getStorageSystem().getManager()
            .getAppStoragePath(context).getAbsolutePath();
        // Hashing the URL with MD5 means the same URL always maps to the same file name.
        String fileName = HashUtils.getMd5Hash(provd.getUrl());
        return new File(appStorage + System.getProperty("file.separator") + fileName);
    }

    @Override
    public boolean isRemoveTempFileAfterDownload() {
        // True marks the file as temporary, unlike the cache provider, which keeps it.
        return true;
    }
}
