/*
 * Shows one stored feed entry as HTML in a WebView and plays its media in place. onCreate wires
 * the audio bar and video controls, binds the audio client and installs a link interceptor. The
 * interceptor's four handlers send audio, video, map and other links to playAudio, playVideo,
 * showMap and goToLink. The entry looked up in onCreate is shared by every handler and menu
 * action. Audio progress is polled by a handler message that re-queues itself every 500 ms, while
 * video progress comes from a watcher thread posting back to the handler. onDestroy stops the
 * watcher, releases the audio and unbinds the client.
 */
package com.cyvotia.app226086.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyvotia.app226086.IOperationCallback;
import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.feed.FeedFormatter;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.media.audio.AudioServiceClient;
import com.cyvotia.app226086.media.video.VideoViewWatcher;
import com.cyvotia.app226086.socialize.SocializeUtils;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.StringUtils;
import com.cyvotia.app226086.web.WebUtils;
import com.cyvotia.app226086.web.WebViewMediaLinkInterceptor;

/**
 * Shows one feed entry, found in the feed store by the extras "url" (the feed) and "entry_url"
 * (the entry), titled with "caption". Its audio plays in the audio bar, its video in the video
 * view, its place on MapViewActivity, and other links open outside.
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * The what code of the message that drives the audio bar's polling; handleThreadMessage
	 * matches on it, and updateAudioBar both clears and re-queues it.
	 */
	private static final int AUDIO_PROGRESS = 10020;
	/**
	 * Delay in milliseconds between audio bar refreshes while audio plays, so about two updates
	 * per second.
	 */
	private static final int AUDIO_PROGRESS_DELAY = 500;
	/**
	 * Scale of the video progress bar: a position fraction of 0.25 becomes 250 of 1000, giving
	 * finer steps than a 0 to 100 bar.
	 */
	private static final int VIDEO_PROGRESS_MAX = 1000;

	/**
	 * Stays null when the extras name no entry or the store has none, which also hides the options
	 * menu.
	 */
	private Entity entry = null;
	private VideoView videoView = null;
	private ProgressBar videoProgress = null;
	/**
	 * Replaced on each prepare and set to null by stopVideoWatcher, so toggleVideo checks it
	 * before use.
	 */
	private VideoViewWatcher videoWatcher = null;
	/**
	 * True while the video overlay is visible; onKeyDown uses it to make Back close the video
	 * first.
	 */
	private boolean videoShowing = false;
	/**
	 * True when the video is paused or has completed; it picks the play or pause icon, and
	 * toggleVideo flips it.
	 */
	private boolean videoPaused = false;
	/**
	 * Bound in onCreate and unbound in onDestroy; the audio bar buttons act on it directly.
	 */
	private AudioServiceClient audioClient = null;
	private final WebUtils webUtils = new WebUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras is used without a null check, so the activity has to be started with an extras
		// bundle.
		final String url = getIntent().getExtras().getString("url");
		final String entryUrl = getIntent().getExtras().getString("entry_url");
		final String caption = getIntent().getExtras().getString("caption");

		SocializeUtils SU = new SocializeUtils();

		// The content view comes from insertActionBar wrapped around the feed_web_view layout, and
		// every findViewById below relies on that layout being in place.
		setContentView(SU.insertActionBar(this, R.layout.feed_web_view, url, entryUrl, caption));

		findViewById(R.id.audiobar_play).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				audioClient.resume();
				// Refreshes the buttons at once, which also restarts the progress polling now that
				// isPlaying is true again.
				updateAudioBar();
			}
		});
		findViewById(R.id.audiobar_pause).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				audioClient.pause();
				// After the pause isPlaying is false, so updateAudioBar shows play and queues no
				// further progress message.
				updateAudioBar();
			}
		});
		findViewById(R.id.audiobar_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeAudio();
			}
		});

		videoView = (VideoView) findViewById(R.id.video_surface);
		videoProgress = (ProgressBar) findViewById(R.id.video_progress);
		// Has to match the scale used by VideoProgressWatcher, which multiplies its fractions by
		// the same maximum.
		videoProgress.setMax(VIDEO_PROGRESS_MAX);
		findViewById(R.id.btn_video_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeVideo();
			}
		});
		findViewById(R.id.btn_video_play).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleVideo();
			}
		});

		// The watcher reads the duration when made, so it starts once the video is prepared.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// A prepare can fire again for a new video, so any earlier watcher is finished
				// before a fresh one is made.
				stopVideoWatcher();
				videoWatcher = new VideoProgressWatcher(videoView);
				videoWatcher.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Completion is treated as a pause so the button shows play; the next tap flips
				// the flag back and calls start again.
				videoPaused = true;
				updateVideoButton();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogSystem.getLogger().warn("Failed to play video [" + entry.getPlayableVideoUrl() + "]. What [" + what + "], Extra [" + extra + "]");
				closeVideo();
				Toast.makeText(WebViewActivity.this, R.string.video_error_message, Toast.LENGTH_LONG).show();
				// Returning true marks the error as handled, so the VideoView neither shows its
				// own error dialog nor calls the completion listener.
				return true;
			}
		});

		audioClient = new AudioServiceClient();
		// Paired with doUnbindService in onDestroy.
		audioClient.doBindService(this);

		WebView webView = (WebView) findViewById(R.id.feed_entry_webview);
		// The interceptor takes four handlers in a fixed order: audio, video, map, then other
		// links. Only the last uses the clicked link; the first three act on the loaded entry's
		// own media and place.
		webView.setWebViewClient(new WebViewMediaLinkInterceptor(
				new WebViewMediaLinkInterceptor.MediaLinkInterceptorHandler() {
					public void handleUrl(String link) {
						playAudio();
					}
				},
				new WebViewMediaLinkInterceptor.MediaLinkInterceptorHandler() {
					public void handleUrl(String link) {
						playVideo();
					}
				},
				new WebViewMediaLinkInterceptor.MediaLinkInterceptorHandler() {
					public void handleUrl(String link) {
						showMap();
					}
				},
				new WebViewMediaLinkInterceptor.MediaLinkInterceptorHandler() {
					public void handleUrl(String link) {
						goToLink(link);
					}
				}));

		// FeedEntryOnClickListener leaves "entry_url" out when it has no entry.
		if (entryUrl != null) {
			// A miss in the feed store leaves entry null, which the branch below and the menu both
			// handle.
			entry = SystemManager.getInstance().getFeedSystem().getFeedStore().getFeedEntry(url, entryUrl);
		}

		if (entry != null) {
			// The entry's link is the base URL, so relative links and images in the formatted HTML
			// resolve against the entry's page.
			webView.loadDataWithBaseURL(entry.getLink(), new FeedFormatter().format(this, entry), "text/html", "utf-8", null);
		} else {
			LogSystem.getLogger().warn("No entry [" + entryUrl + "] in feed [" + url + "]");
			// The not-found text is HTML-escaped before it is wrapped in a paragraph, so markup
			// characters in the localized string show as text.
			String message = TextUtils.htmlEncode(Result.getResultDescription(this, Result.RESULT_FAIL_NOT_FOUND));
			webView.loadDataWithBaseURL(null, "<p>" + message + "</p>", "text/html", "utf-8", null);
		}
	}

	/**
	 * Only the audio progress message is handled; it repeats while the audio plays.
	 */
	protected void handleThreadMessage(Message msg) {
		if (msg.what == AUDIO_PROGRESS) {
			updateAudioBar();
		}
	}

	private void playAudio() {
		// The bar opens with only the spinner visible; play and pause stay hidden until the client
		// reports that playback began.
		findViewById(R.id.audio_player).setVisibility(View.VISIBLE);
		findViewById(R.id.audiobar_spinner).setVisibility(View.VISIBLE);
		findViewById(R.id.audiobar_play).setVisibility(View.GONE);
		findViewById(R.id.audiobar_pause).setVisibility(View.GONE);
		((ProgressBar) findViewById(R.id.audiobar_progress)).setProgress(0);

		audioClient.play(entry.getPlayableAudioUrl(), new IOperationCallback() {

			public void onOperationSucceeded() {
				// On success the progress bar's maximum becomes the duration, so
				// getCurrentPosition maps straight onto it, and updateAudioBar then starts the
				// polling.
				findViewById(R.id.audiobar_spinner).setVisibility(View.GONE);
				((ProgressBar) findViewById(R.id.audiobar_progress)).setMax(audioClient.getDuration());
				updateAudioBar();
			}

			public void onOperationFailed(int error) {
				LogSystem.getLogger().warn("Failed to play audio [" + entry.getPlayableAudioUrl() + "], error [" + error + "]");
				// On failure the bar is closed and the client released rather than leaving the
				// spinner showing.
				closeAudio();
				Toast.makeText(WebViewActivity.this, R.string.audio_error_message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows play or pause as the audio stands and moves the progress; it comes again while the
	 * audio plays.
	 */
	private void updateAudioBar() {
		boolean playing = audioClient.isPlaying();
		findViewById(R.id.audiobar_play).setVisibility(playing ? View.GONE : View.VISIBLE);
		findViewById(R.id.audiobar_pause).setVisibility(playing ? View.VISIBLE : View.GONE);
		((ProgressBar) findViewById(R.id.audiobar_progress)).setProgress(audioClient.getCurrentPosition());

		// Any pending tick is removed first, so calls from the buttons and from ticks never leave
		// more than one message queued.
		m_Handler.removeMessages(AUDIO_PROGRESS);
		if (playing) {
			// Polling stops by itself once playback pauses or ends, because no new message is
			// queued.
			m_Handler.sendEmptyMessageDelayed(AUDIO_PROGRESS, AUDIO_PROGRESS_DELAY);
		}
	}

	private void closeAudio() {
		// The pending tick is dropped before release so no refresh runs against the released
		// client.
		m_Handler.removeMessages(AUDIO_PROGRESS);
		audioClient.release();
		findViewById(R.id.audio_player).setVisibility(View.GONE);
	}

	/**
	 * The video player of the page covers the entry while it shows.
	 */
	private void playVideo() {
		// The overlay and its state are reset before the URI is set, so the previous video's
		// progress and paused flag do not carry over.
		findViewById(R.id.feed_video_view).setVisibility(View.VISIBLE);
		videoShowing = true;
		videoPaused = false;
		videoProgress.setProgress(0);
		videoProgress.setSecondaryProgress(0);
		updateVideoButton();

		// The watcher starts only in onPrepared, once the VideoView has prepared this URI.
		videoView.setVideoURI(Uri.parse(entry.getPlayableVideoUrl()));
		videoView.start();
	}

	private void toggleVideo() {
		// The flag flips first and then decides between pause and start, so after completion a tap
		// plays the video again.
		videoPaused = !videoPaused;
		if (videoPaused) {
			videoView.pause();
			if (videoWatcher != null) {
				videoWatcher.pause();
			}
		} else {
			videoView.start();
			if (videoWatcher != null) {
				videoWatcher.unpause();
			}
		}
		updateVideoButton();
	}

	private void updateVideoButton() {
		((ImageView) findViewById(R.id.btn_video_play)).setImageResource(videoPaused ? R.drawable.play_icon : R.drawable.pause_icon);
	}

	private void closeVideo() {
		// The watcher stops before playback does; clearing videoShowing lets Back act normally
		// again.
		stopVideoWatcher();
		videoView.stopPlayback();
		videoShowing = false;
		findViewById(R.id.feed_video_view).setVisibility(View.GONE);
	}

	private void stopVideoWatcher() {
		if (videoWatcher != null) {
			videoWatcher.finish();
			videoWatcher = null;
		}
	}

	private void showMap() {
		Intent map = new Intent(this, MapViewActivity.class);
		// The map is given the entry's coordinates, with its title as caption.
		map.putExtra("lat", entry.getGeoPointLat());
		map.putExtra("long", entry.getGeoPointLong());
		map.putExtra("caption", entry.getTitle());
		startActivity(map);
	}

	/**
	 * Opens the link outside, or says that no app can open it.
	 */
	private void goToLink(String link) {
		// A null link, such as a menu choice on an entry without one, and a link that
		// webUtils.goToLink reports as not opened both end in the same warning and toast.
		if (link == null || !webUtils.goToLink(this, link)) {
			LogSystem.getLogger().warn("No app to open [" + link + "]");
			Toast.makeText(this, R.string.url_link_error_message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.entry_context_menu, menu);
		// Without an entry there is nothing to share or open.
		return entry != null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item not handled here returns false, so other handlers can still act on it.
		boolean consumed = true;

		switch (item.getItemId()) {
		case R.id.mnu_share: {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, entry.getTitle());
			// The shared text is share_content followed by the entry's link, or by its title when
			// StringUtils.isNull is true for the link.
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content) + " "
					+ (StringUtils.isNull(entry.getLink()) ? entry.getTitle() : entry.getLink()));
			startActivity(Intent.createChooser(share, getString(R.string.share_title)));
			break;
		}

		case R.id.mnu_link:
			// entry is used without a check because onCreateOptionsMenu shows no menu when it is
			// null.
			goToLink(entry.getLink());
			break;

		default:
			consumed = false;
		}
		return consumed;
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in order: the watcher first, then the audio and its pending ticks, then
		// the binding, all before the base class.
		stopVideoWatcher();
		closeAudio();
		audioClient.doUnbindService();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back leaves the video for the entry first. On the task root, as when opened from a
		// push, MainActivity is started instead of leaving the app.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && videoShowing) {
			closeVideo();
			result = true;
		}
		else if ((keyCode == KeyEvent.KEYCODE_BACK) && isTaskRoot()) {
			Intent main = new Intent(this, MainActivity.class);
			startActivity(main);
			finish();
			result = true;
		}
		else {
			// Any other key, and Back with no video showing on a screen that is not the task root,
			// gets the default behaviour.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Moves the video progress bar; the watcher reports from its own thread.
	 */
	private final class VideoProgressWatcher extends VideoViewWatcher {

		VideoProgressWatcher(VideoView videoView) {
			super(videoView);
		}

		// percent runs from 0 to 1
		public void onPositionChange(final float percent) {
			// The bar is changed in a runnable posted to m_Handler rather than on the watcher's
			// own thread.
			m_Handler.post(new Runnable() {
				public void run() {
					// Example: a fraction of 0.4 gives 400 of the 1000 steps.
					videoProgress.setProgress((int) (percent * VIDEO_PROGRESS_MAX));
				}
			});
		}

		// percent runs from 0 to 100
		public void onBufferChange(final float percent) {
			m_Handler.post(new Runnable() {
				public void run() {
					// Example: a buffer of 40 percent gives 40 * 1000 / 100 = 400, so both bars
					// share one scale.
					videoProgress.setSecondaryProgress((int) (percent * VIDEO_PROGRESS_MAX / 100));
				}
			});
		}
	}
}
