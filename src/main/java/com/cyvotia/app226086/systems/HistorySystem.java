/*
 * Navigates between app views and records where the user has been. go records a location, except
 * for pseudo view ids, and then dispatches on the view id. The two pseudo ids start their own
 * activities, feed and album views load through the feed manager, and any other id is shown by the
 * view system. The back methods take a location from the history and replay it without recording,
 * and last holds the location most recently recorded or taken.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.feed.FeedManager;
import com.cyvotia.app226086.history.History;
import com.cyvotia.app226086.history.HistoryLocation;
import com.cyvotia.app226086.messagepostage.MessagePostageActivity;
import com.cyvotia.app226086.phonegap.PhoneGapActivity;

public class HistorySystem extends BaseSystem {
	
	// pseudo view ids that open a separate activity and are not recorded in the history
	private static final int VIEW_MESSAGE_POSTAGE = -101;
	private static final int VIEW_PHONEGAP = -100;

	private History history;
	/**
	 * Updated by recording and by each back method that finds a location, including popPrevious,
	 * which does not navigate.
	 */
	private HistoryLocation last;

	@Override
	protected boolean doOnCreate(Context context) throws Exception {
		this.history = new History();
		
		return true;
	}
	
	public boolean goToPrevious(BaseActivity source) {
		boolean found = false;
		
		if (this.history != null) {
			final HistoryLocation location = this.history.previous();
			if (null != location) {
				this.last = location;
				// Replayed with record set to false, so going back does not add the location
				// again.
				this.go(source, location.url, location.section, location.view, false);
				
				found = true;
			}
		}
		
		return found;
	}
	
	public boolean popPrevious() {
		if (this.history != null) {
			final HistoryLocation location = this.history.previous();
			if (null != location) {
				this.last = location;
				return true;
			}
		}
		return false;
	}

	public boolean popPrevious(String url) {
		if (this.history != null) {
			final HistoryLocation location = this.history.peekPrevious();
			// Pops only when the previous entry has exactly this url; otherwise the history is
			// left as it is and false is returned.
			if (null != location && location.url.equals(url)) {
				return popPrevious();
			}
		}
		return false;
	}

	public boolean sneakPrevious(BaseActivity source) {
		boolean found = false;
		
		if (this.history != null) {
			// Uses peekPrevious rather than previous, then navigates there without recording.
			final HistoryLocation location = this.history.peekPrevious();
			if (null != location) {
				this.last = location;
				this.go(source, location.url, location.section, location.view, false);
				
				found = true;
			}
		}
		
		return found;
	}

	public final void go(BaseActivity source, HistoryLocation location) {
		go(source, location.url, location.section, location.view);
	}

	public final void reload(BaseActivity source, String url, String section, int view) {
		go(source, url, section, view, false);
	}
	
	public final void go(BaseActivity source, String url, String section, int view) {
		go(source, url, section, view, true);
	}

	private final void go(BaseActivity source, String url, String section, int view, boolean record) {
		// Recording uses history without a null check, so it needs the system created first. For
		// example, view -100 with record true is not recorded and opens PhoneGapActivity.
		if (record && view != VIEW_MESSAGE_POSTAGE && view != VIEW_PHONEGAP) {
			this.last = this.history.add(url, section, view);
		}

		switch (view) {
		case VIEW_MESSAGE_POSTAGE:
			final Intent intentToPass = new Intent(source, MessagePostageActivity.class);
			intentToPass.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intentToPass.putExtra("com.cyvotia.app226086.UiExtra.URL", url);
			source.startActivity(intentToPass);
			break;
		case VIEW_PHONEGAP:
			final Intent intent = new Intent(source, PhoneGapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			final Bundle data = new Bundle();
			data.putString("section", section);
			intent.putExtras(data);
			source.startActivity(intent);
			break;
		case R.id.feedview:
			// The record flag is passed on, so replays and reloads reach the feed manager with
			// false.
			FeedManager.getInstance().loadFeed(source, url, section, record);
			break;
		case R.id.albumview:
			FeedManager.getInstance().loadAlbum(source, url, section, record);
			break;
		default:
			SystemManager.getInstance().getViewSystem().showView(view);
		}
	}

	public final HistoryLocation getLast()
	{
		return last;
	}
	
	
}
