/*
 * On a refresh message, redraws the adapter's list at once when the adapter allows reloads, and
 * otherwise marks a reload as pending on it; the message content is ignored.
 */
package com.cyvotia.app226086.feed.handler;

import android.os.Message;

import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.feed.AbstractFeedAdapter;
import com.cyvotia.app226086.message.IMessageHandler;

public class FeedListRefreshHandler implements IMessageHandler {
	
	private AbstractFeedAdapter<?> adapter;
	
	public FeedListRefreshHandler(AbstractFeedAdapter<?> adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(BaseActivity activity, Message message) {
		if (this.adapter.isCanReload()) {
			this.adapter.notifyDataSetChanged();
		} else {
			this.adapter.markReloadPending();
		}
	}
}
