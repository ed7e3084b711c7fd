/*
 * Shows a freshly loaded feed. It reads the url and view ids from the bundle sent by
 * FeedLoadCallBack and switches the section header from progress to refresh. It then fetches the
 * feed by url from the shared feed store and gives its entries to the adapter bound to the list.
 * If the store has no feed under that url, it logs an error and, when a view id was given, opens
 * the error view.
 */
package com.cyvotia.app226086.feed.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.feed.AbstractFeedAdapter;
import com.cyvotia.app226086.feed.FeedListScrollListener;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.message.IMessageHandler;
import com.cyvotia.app226086.systems.LogSystem;

import java.util.List;

public class FeedLoadMessageHandler implements IMessageHandler {

	private AbstractFeedAdapter<?> feedAdapter;
	private int viewId;
	/**
	 * Replaced on every message, so each load attaches a new scroll listener around the same
	 * adapter.
	 */
	private FeedListScrollListener listener;


	public FeedLoadMessageHandler(Context context,
			AbstractFeedAdapter<?> feedAdapter,
			int viewId) {
		this.feedAdapter = feedAdapter;
		this.viewId = viewId;
	}

	@Override
	public void handleMessage(BaseActivity activity, Message message) {
		Bundle bundle = message.getData();
		String url = bundle.getString("url");
		int listViewId = bundle.getInt("view");
		int sectionViewId = bundle.getInt("section_view");

		LogSystem.getLogger().info("Feed [" + url + "] loaded");

		AbsListView listView = (AbsListView) activity.findViewById(listViewId);
		// The list and section views must exist in the activity; only the two controls inside the
		// section view may be missing.
		View sectionView = activity.findViewById(sectionViewId);

		View imgRefresh = sectionView.findViewById(R.id.slider_refresh);

		if (imgRefresh != null) {
			imgRefresh.setVisibility(View.VISIBLE);
		}

		View loadingIcon = sectionView.findViewById(R.id.slider_progress);

		if (loadingIcon != null) {
			loadingIcon.setVisibility(View.GONE);
		}

		Feed feed = SystemManager.getInstance().getFeedSystem()
				.getFeedStore().getFeed(url);

		listener = new FeedListScrollListener(this.feedAdapter);
		listView.setOnScrollListener(listener);
		
		if (feed != null) {
			this.feedAdapter.setFeed(feed);
			this.feedAdapter.setUrl(url);

			List<Entity> entries = feed.getEntries();

			// A null or empty entry list is only logged; it still goes to the adapter and yields
			// an empty list.
			if (entries == null || entries.size() == 0) {
				LogSystem.getLogger().warn(
						"No entries for feed [" + url + "]");
			}

			this.feedAdapter.setEntries(entries);
			this.feedAdapter.reset();
			this.feedAdapter.notifyDataSetChanged();
			listView.setAdapter(this.feedAdapter);

			// A negative viewId turns off view switching, so only the list is refreshed.
			if (this.viewId >= 0) {
				SystemManager.getInstance().getViewSystem().showView(this.viewId);
			}
		} else {
			LogSystem.getLogger()
					.error("No reference for feed [" + url + "]");

			if (this.viewId >= 0) {
				SystemManager.getInstance().getViewSystem().showView(R.id.errorview);
			}
		}
	}
}
