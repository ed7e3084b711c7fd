/*
 * Holds one feed as a cache entry and fills it either from a local file or from the owning cache's
 * feed provider, turning each outcome into a Result code. Both loaders reach the provider and its
 * reader through the cache field, so that field must be set first; FeedCache.put and
 * FeedCacheRefFactory.create both set it. A load counts as successful only when the feed has at
 * least one entry. The feed field is the shared state: the loaders fill it, onRemove clears it,
 * and isDataLoaded reads it.
 */
package com.cyvotia.app226086.feed.cache;

import android.content.Context;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.cache.remote.RemoteCachePersistable;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.feed.IFeedRef;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.feed.provider.FeedProviderResult;
import com.cyvotia.app226086.systems.LogSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public class CacheFeedRef extends RemoteCachePersistable implements IFeedRef {

	private Feed feed;
	private FeedCache cache;
	private String title;
	
	@Override
	public Feed getFeed() {
		return feed;
	}
	
	@Override
	public boolean isDataLoaded(Context context) {
		return feed != null;
	}

	@Override
	public boolean onRemove(Context context, boolean last) {
		// Dropping the feed makes isDataLoaded report false before the base class handles the
		// removal.
		feed = null;
		return super.onRemove(context, last);
	}
	
	@Override
	public boolean save(Context context) throws Exception {
		// Writes nothing and always reports success.
		return true;
	}

	@Override
	protected <Y> int loadFromLocalStore(Context context, ICallback<Y> callback) {
		int retVal = -1;
		File file = getFile(context);
		LogSystem.getLogger().debug("Loading feed from ["+file.getAbsolutePath()+"]");
		if(file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				feed = cache.getFeedProvider().getReader().read(url, in);
				if(feed != null && feed.getEntries() != null && feed.getEntries().size() > 0) {
					retVal = Result.RESULT_SUCCESS_FILE;
					// With feed.max.life at 3600000 ms and the file last modified two hours ago
					// (7200000 ms), the age is over the limit, so the code becomes
					// RESULT_SUCCESS_EXPIRED. A value of zero or below, including the default -1,
					// turns the check off.
					long maxFeedLife = SystemManager.getInstance().getConfigSystem().getSysConfig().getLongProperty("feed.max.life", -1L);
					if(maxFeedLife > 0) {
						long lastModified = file.lastModified();
						// cached file older than the configured max life is reported as stale
						if( (System.currentTimeMillis() - lastModified) > maxFeedLife ) {
							retVal = Result.RESULT_SUCCESS_EXPIRED;
						}
					}
				} else {
					// A parsed feed with null or no entries is treated as not found.
					retVal = Result.RESULT_FAIL_NOT_FOUND;
				}
			} catch (FileNotFoundException e) {
				// Each failure goes to ErrorHandler and maps to its own code: parse errors give
				// RESULT_FAIL_BAD_FEED, and anything not listed gives RESULT_FAIL_UNKNOWN.
				ErrorHandler.handleException(e);
				retVal = Result.RESULT_FAIL_NOT_FOUND;
			} catch (SAXException e) {
				ErrorHandler.handleException(e);
				retVal = Result.RESULT_FAIL_BAD_FEED;
			} catch (DOMException e) {
				ErrorHandler.handleException(e);
				retVal = Result.RESULT_FAIL_BAD_FEED;
			} catch (ParserConfigurationException e) {
				ErrorHandler.handleException(e);
				retVal = Result.RESULT_FAIL_INTERNAL_ERROR;
			} catch (IOException e) {
				ErrorHandler.handleException(e);
				retVal = Result.RESULT_FAIL_IO_ERROR;
			} catch(Exception e) {
				ErrorHandler.handleException(e);
				retVal = Result.RESULT_FAIL_UNKNOWN;
			} finally {
				// The stream is closed on every path; a failure to close is reported but leaves
				// retVal as it was.
				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {
						ErrorHandler.handleException(e);
					}
				}
			}
		} else {
			LogSystem.getLogger().debug("File ["+file.getAbsolutePath()+"] does not exist");
			retVal = Result.RESULT_FAIL_NOT_FOUND;
		}
		return retVal;
	}

	@Override
	protected <Y> int loadFromProvider(Context context, ICallback<Y> callback) {
		int retVal;
		if(cache.getFeedProvider() != null) {
			FeedProviderResult result = cache.getFeedProvider().getData(context, this, callback);
			retVal = result.getResult();
			// The provider's own code stands unless it returns data; in that case the code is
			// worked out again from whether the feed has entries.
			if(result.getData() != null) {
				feed = result.getData();
				if(feed != null && feed.getEntries() != null && feed.getEntries().size() > 0) {
					retVal = Result.RESULT_SUCCESS;
				} else {
					retVal = Result.RESULT_FAIL_BAD_FEED;
				}
			}
		} else {
			retVal = Result.RESULT_FAIL_NO_PROVIDER;
		}
		return retVal;
	}

	public final FeedCache getCache() {
		return cache;
	}

	protected final void setCache(FeedCache cache) {
		this.cache = cache;
	}

	@Override
	public final String getSection() {
		return title;
	}

	@Override
	public final void setSection(String title) {
		this.title = title;
	}
}
