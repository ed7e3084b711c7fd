/*
 * Loads feeds and their entries from the local database through FeedManager, either synchronously
 * or on an AsyncTask. The synchronous getters pass errors to ErrorHandler and return null. The
 * asynchronous getFeed keeps one task in the task field and cancels any earlier one; cancelLast
 * and waitForGet act on that field. A feed missing from the database is fetched over the network,
 * with results sent first on the worker thread and then on the UI thread.
 */
package com.cyvotia.app226086.orm;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.feed.FeedManager;
import com.cyvotia.app226086.feed.IFeedStore;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.feed.provider.FeedProviderResult;
import com.cyvotia.app226086.util.ConnectionUtils;

import java.sql.SQLException;
import java.util.List;

public class DBFeedStore implements IFeedStore {

	private LoadDBFeedTask task;
	private Context context;

	public DBFeedStore(Context context) {
		this.context = context;
	}

	public Feed getFeed(String url) {
		Feed feed = null;
		try {
			feed = loadFeedFromDB(url, false);
		} catch (Exception e1) {
			ErrorHandler.handleException(e1);
		}
		return feed;
	}

	@Override
	public Feed getFeedShallow(String url) {
		Feed feed = null;
		try {
			feed = loadFeedFromDB(url, true);
		} catch (Exception e1) {
			ErrorHandler.handleException(e1);
		}
		return feed;
	}

	// feedUrl is currently ignored.
	@Override
	public Entity getFeedEntry(String feedUrl, String entryUrl) {
		Entity entity = null;
		try {
			entity = FeedManager.getInstance().loadEntryByUrl(entryUrl);
		} catch (SQLException e1) {
			ErrorHandler.handleException(e1);
		}
		return entity;
	}

	/**
	 * The previous task is cancelled with interruption, so its onPostExecute will not run. A new
	 * task is built on each call because an AsyncTask executes only once.
	 */
	public void getFeed(String url, ICallback<Feed> callback) {
		if (task != null) {
			cancelLast();
		}
		task = new LoadDBFeedTask(context, callback);
		task.execute(url);
	}

	/**
	 * Returns null when no feed has that URL. A shallow load skips the entries query, so the feed
	 * carries only what loadFeedByUrl filled in.
	 */
	private final Feed loadFeedFromDB(String url, boolean shallow)
			throws Exception {
		Feed feed = FeedManager.getInstance().loadFeedByUrl(url);
		if (feed != null) {
			if (!shallow) {
				List<Entity> entries = FeedManager.getInstance().loadByFeed(
						feed);
				feed.setEntries(entries);
			}
		}
		return feed;
	}

	public void cancelLast() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	public final void waitForGet() {
		// Only a RUNNING task is waited on, so a pending one returns at once. Exceptions from get,
		// cancellation included, are printed and ignored.
		if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
			try {
				task.get();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
	}

	private final class LoadDBFeedTask extends AsyncTask<String, Void, Integer> {

		private ICallback<Feed> callback;
		private Exception error;
		private Feed feed;
		private Context context;

		public LoadDBFeedTask(Context context, ICallback<Feed> callback) {
			this.callback = callback;
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Starts as not-found, then becomes the update's result, the no-connection code or
			// SUCCESS. Example: with no stored feed and no network, the result is
			// RESULT_FAIL_NO_CONNECTION and the callback gets onCompleteImmediate(null, that
			// code).
			int result = Result.RESULT_FAIL_NOT_FOUND;
			FeedProviderResult feedProviderResult = null;
			try {
				feed = loadFeedFromDB(params[0], false);
				if (feed == null) {
					// try to update the feed table
					if (ConnectionUtils.isNetworkAvailable(context)) {
						// The wrapper forwards messages but only records errors, so onPostExecute
						// reports them once through onError. Its completion hooks stay empty
						// because this task reports completion itself.
						ICallback<Feed> feedLoadCallback = null;
						if (callback != null) {
							feedLoadCallback = new ICallback<Feed>() {

								@Override
								public void onMessage(String message) {
									callback.onMessage(message);
								}

								@Override
								public void onError(Exception error, Integer result) {
									LoadDBFeedTask.this.error = error;
								}

								@Override
								public void onCompleteUI(Feed object,
										Integer result) {
								}

								@Override
								public void onCompleteImmediate(Feed object,
										Integer result) {
								}

							};
						}

						feedProviderResult = FeedManager.getInstance()
								.updateFeed(context, params[0], feedLoadCallback);
						if (feedProviderResult != null) {
							result = feedProviderResult.getResult();
						}
					} else {
						result = Result.RESULT_FAIL_NO_CONNECTION;
					}
				} else {
					result = Result.SUCCESS;
				}
				if (callback != null) {
					if (feed != null) {
						callback.onCompleteImmediate(feed,
								Result.SUCCESS);
					} else if (feedProviderResult != null) {
						// Keeping the fetched feed in the field lets onPostExecute pass it to
						// onCompleteUI. When an error was recorded, the immediate callback is
						// skipped.
						feed = feedProviderResult.getData();
						if (feed != null) {
							callback.onCompleteImmediate(feed,
									Result.SUCCESS);
						} else if (error == null) {
							callback.onCompleteImmediate(null,
									feedProviderResult.getResult());
						}
					} else {
						callback.onCompleteImmediate(null, result);
					}
				}
			} catch (Exception e) {
				error = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The mask keeps two bits, and only SUCCESS may be set. For
			// example, RESULT_SUCCESS passes and RESULT_FAIL_NOT_FOUND does not.
			if ((result & Result.MASK) == Result.SUCCESS) {
				if (callback != null) {
					if (feed != null) {
						callback.onCompleteUI(feed, Result.SUCCESS);
					} else {
						callback.onCompleteUI(null,
								Result.RESULT_FAIL_NOT_FOUND);
					}
				}
			} else {
				if (error != null && callback != null) {
					callback.onError(error, result);
				}
			}
		}

	}
}
