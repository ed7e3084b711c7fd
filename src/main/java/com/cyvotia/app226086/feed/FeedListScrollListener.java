package com.cyvotia.app226086.feed;

import android.widget.AbsListView;

/**
 * Holds back list refreshes while the list flings: thumbnails that arrive then only mark a
 * reload pending, and the rows are refreshed once the list settles.
 */
public class FeedListScrollListener implements AbsListView.OnScrollListener {

	private AbstractFeedAdapter<?> adapter;

	public FeedListScrollListener(AbstractFeedAdapter<?> adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean canReload = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING;
		adapter.setCanReload(canReload);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter.isPendingReload()) {
			adapter.clearReloadPending();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
