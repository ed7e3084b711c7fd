/*
 * Shows a loading screen while the feed named by the "url" extra is fetched, then hands all of
 * this intent's extras to WebViewActivity and finishes with no transition animation. SystemManager
 * and its ORM system are initialised before the intent is built and the feed is requested. If any
 * of this setup throws, the exception goes to ErrorHandler and an AudioServiceClient is bound,
 * released and unbound.
 */
package com.cyvotia.app226086.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.media.audio.AudioServiceClient;

public class FeedLaunchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.loading_screen);
			// Resource id 0 selects no window animation style.
			getWindow().setWindowAnimations(0);

			// we gotta prime everything
			SystemManager.getInstance().onCreate(this);
			SystemManager.getInstance().getORMSystem().onCreate(this);

			// grab what we need
			final Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtras(getIntent().getExtras());
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			final String entryUrlFromId = getIntent().getExtras().getString("id");
			final String entryUrl = getIntent().getExtras().getString("entry_url");
			// An "id" extra is copied as "entry_url" only when entry_url is absent. For example,
			// extras with id "abc" and no entry_url give WebViewActivity entry_url "abc", while an
			// existing entry_url is left as it is.
			if (entryUrl == null && entryUrlFromId != null) {
				intent.putExtra("entry_url", entryUrlFromId);
			}

			// go!
			final String url = getIntent().getExtras().getString("url");
			SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url, new ICallback<Feed>() {

				public void onMessage(final String msg) {
				}

				public void onCompleteImmediate(final Feed feed, final Integer token) {
				}

				// Navigation happens only here. onError starts nothing, so a failed load leaves
				// this activity on the loading screen.
				public void onCompleteUI(final Feed feed, final Integer token) {
					FeedLaunchActivity.this.startActivity(intent);
					FeedLaunchActivity.this.finish();
					FeedLaunchActivity.this.overridePendingTransition(0, 0);
				}

				public void onError(final Exception error, final Integer token) {
					onMessage("Error");
					ErrorHandler.handleException(error);
				}

			});

		} catch (Exception e) {
			ErrorHandler.handleException(e);

			try {
				AudioServiceClient asc = new AudioServiceClient();
				asc.doBindService();
				asc.release();
				asc.doUnbindService();
			} catch (Exception e1) {

				ErrorHandler.handleException(e1);
			}
		}
	}

}
