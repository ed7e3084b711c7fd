/*
 * Turns the outcome of a feed load into Android messages posted to the source activity's handler,
 * where message handlers such as the feed load and error handlers react on the UI thread.
 * onCompleteImmediate picks a message code from the result code and sends a bundle with url,
 * section, both view ids and the result, then a status text on success. onMessage relays progress
 * text, and onError sends the configured error message. Calling cancel() silences the first two,
 * but not the error message sent by onError.
 */
package com.cyvotia.app226086.feed.callback;

import android.os.Bundle;
import android.os.Message;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.message.Messages;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.StringUtils;

public class FeedLoadCallBack implements ICallback<Feed> {
	private BaseActivity source;
	private int loadedMessage;
	private int errorMessage;
	private String url;
	private String section;
	private int listViewId;
	private int sectionViewId;
	private boolean recordHistory;
	/**
	 * Set only by cancel() and never cleared, so a cancelled callback stays silent from then on.
	 */
	private boolean cancelled = false;

	public FeedLoadCallBack(BaseActivity source, String url, String section,
			int listViewId, int sectionViewId, int loadedMessage,
			int errorMessage, boolean recordHistory) {

		super();
		this.source = source;
		this.section = section;
		this.url = url;
		this.listViewId = listViewId;
		this.sectionViewId = sectionViewId;
		this.loadedMessage = loadedMessage;
		this.errorMessage = errorMessage;
		this.recordHistory = recordHistory;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	@Override
	public void onCompleteImmediate(Feed result, Integer resultCode) {

		if (cancelled) {
			return;
		}

		// Default code, replaced by the connection error code and then by loadedMessage on
		// success, so the last matching rule wins.
		int msg = Messages.FEED_ERROR;

		if (resultCode == Result.RESULT_FAIL_NO_CONNECTION) {
			msg = Messages.CONNECTION_ERROR;
		}

		// Loaded when bit 24 is set and bit 28 is clear
		if ((resultCode & Result.MASK) == Result.SUCCESS) {
			msg = loadedMessage;
		} else {
			LogSystem.getLogger().warn(
					"Feed load failed with error ["
							+ Result.decode(resultCode) + "]");

			// A history entry is popped on failure only for callers that asked to record history.
			if (recordHistory) {
				SystemManager.getInstance().getHistorySystem().popPrevious();
			}
		}

		Bundle bundle = new Bundle();
		bundle.putString("url", this.url);
		bundle.putString("section", this.section);
		bundle.putInt("view", this.listViewId);
		bundle.putInt("section_view", this.sectionViewId);
		// resultCode is unboxed here and in the mask tests, so a null code throws
		// NullPointerException.
		bundle.putInt("result", resultCode);

		Message message = new Message();
		message.setData(bundle);
		message.what = msg;

		// Queued before the status message on the same handler, so the load result is handled
		// first.
		source.getMessageHandler().sendMessage(message);

		if ((resultCode & Result.MASK) == Result.SUCCESS) {

			Bundle loadingBundle = new Bundle();
			loadingBundle.putString("text", getFeedTitleText(result));

			Message m = new Message();
			m.setData(loadingBundle);
			m.what = Messages.STATUS_MSG;

			source.getMessageHandler().sendMessage(m);
		}

	}

	@Override
	public void onMessage(String msg) {
		if (cancelled) {
			return;
		}

		Bundle loadingBundle = new Bundle();
		loadingBundle.putString("text", msg);

		Message m = new Message();
		m.setData(loadingBundle);
		m.what = Messages.STATUS_MSG;

		source.getMessageHandler().sendMessage(m);
	}

	@Override
	public void onError(Exception x, Integer errorCode) {
		// When cancelled, onMessage drops this status text, but the error message below is still
		// sent because this method has no cancelled check.
		onMessage("Error");
		ErrorHandler.handleException(x);
		Message msg = new Message();
		msg.what = this.errorMessage;

		Bundle bundle = new Bundle();
		// The description is resolved here against the activity, so receivers can show the "text"
		// value as it stands.
		String error = Result.getResultDescription(this.source, errorCode);
		bundle.putString("text", error);
		bundle.putInt("result", errorCode);

		msg.setData(bundle);
		source.getMessageHandler().sendMessage(msg);
	}

	@Override
	public void onCompleteUI(Feed result, Integer resultCode) {

	}

	/**
	 * Prefers the section name and reads the feed title only when the section is empty, so the
	 * feed must not be null in that case. Example: section "Sports" gives "Sports" whatever the
	 * feed is titled.
	 */
	private String getFeedTitleText(Feed feed) {
		String title = null;
		if (!StringUtils.isEmpty(this.section)) {
			title = this.section;
		} else {
			title = feed.getTitle();
		}
		return title;
	}

}
