/*
 * Drives WebViewActivity under Robolectric the way a user reaches it. startApp brings up
 * MainActivity on the TestSupport stub server and waits for the home feed. tapEntry clicks a row,
 * and open builds the page from the intent that click recorded. text reads back the HTML handed to
 * the WebView, and tapLink passes a link to the page's WebViewClient, so each test checks what a
 * tapped link or menu item does: a browser or toast, audio in the audio bar, video in the
 * VideoView, the map, or sharing. Both controllers sit in fields so close can destroy the page
 * before the main activity after each test.
 */
package com.cyvotia.app226086.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.TestSupport;
import com.cyvotia.app226086.media.audio.AudioService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The entry page, opened as the README start does: a tap on an entry of the home feed. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	/**
	 * HOME goes into the "url" extra when a test builds the intent by hand. AUDIO must match the
	 * enclosure the page plays, because the shadow MediaPlayer only prepares sources that were
	 * given media info.
	 */
	static final String HOME = "http://127.0.0.1:8088/feeds/home.xml";
	static final String AUDIO = "http://127.0.0.1:8088/media/clip.mp3";

	/**
	 * Null until a test gets that far; close checks each before destroying.
	 */
	private ActivityController<MainActivity> main;
	private ActivityController<WebViewActivity> page;

	@After
	public void close() {
		// The page is destroyed first, since it was started from main.
		if (page != null) {
			page.pause().stop().destroy();
		}
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/** Starts the app as its launcher does and lets the home feed load. */
	private MainActivity startApp() throws Exception {
		TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView feed = (ListView) main.get().findViewById(R.id.feedview);
		// The feed loads asynchronously, so no tap is made until the adapter holds at least one
		// row.
		assertTrue(TestSupport.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0));
		return main.get();
	}

	/** Taps an entry of the home feed and opens the page that the tap starts. */
	private WebViewActivity tapEntry(int position) throws Exception {
		ListView feed = (ListView) startApp().findViewById(R.id.feedview);
		// performItemClick needs a row view, so one is built from the adapter with no convertView;
		// the position also serves as the row id.
		feed.performItemClick(feed.getAdapter().getView(position, null, feed), position, position);
		// The click only records the intent on the shadow; the page exists once open builds it
		// from that intent.
		return open(shadowOf(main.get()).getNextStartedActivity());
	}

	private WebViewActivity open(Intent intent) {
		// Fails early if the tap started some other screen.
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		return page.get();
	}

	static WebView webView(WebViewActivity activity) {
		return (WebView) activity.findViewById(R.id.feed_entry_webview);
	}

	static String text(WebViewActivity activity) {
		// The page shows the entry through loadDataWithBaseURL, so the data of its last such call
		// is the rendered HTML.
		return shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
	}

	/** What a tap on a link of the page does. */
	static void tapLink(WebViewActivity activity, String link) {
		WebView view = webView(activity);
		// The page's client must claim the link by returning true, rather than let the WebView
		// load it.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
		TestSupport.waitFor(() -> true);
	}

	/** Lets an app open http links. */
	static void installBrowser() {
		// The shadow package manager resolves no activity for ACTION_VIEW until one is registered.
		// The filter needs the http scheme and the DEFAULT category, because implicit intents only
		// match filters that carry DEFAULT.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("http");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
	}

	@Test
	public void tappedEntryShowsFormatted() throws Exception {
		WebViewActivity activity = tapEntry(0);
		String text = text(activity);
		assertTrue(text, text.contains("City council opens the new river park"));
		assertTrue(text, text.contains("Ana Lima"));
		assertTrue(text, text.contains("walk along the water"));
		// Entry 0 has no audio, video or geo point, so none of the app's own link schemes may
		// appear in its HTML.
		assertFalse(text, text.contains("playaudio://") || text.contains("playvideo://") || text.contains("showmap://"));
		// The base URL is the entry's link, so relative links in the content resolve against the
		// entry's own page.
		assertEquals("http://127.0.0.1:8088/news/1.html", shadowOf(webView(activity)).getLastLoadDataWithBaseURL().baseUrl);
	}

	@Test
	public void unknownEntryShowsErrorMessage() throws Exception {
		startApp();
		Intent intent = new Intent(main.get(), WebViewActivity.class);
		intent.putExtra("url", HOME);
		// This entry URL is not in the home feed, so the page must show the not-found message
		// instead of content.
		intent.putExtra("entry_url", "http://127.0.0.1:8088/news/99.html");
		WebViewActivity activity = open(intent);
		assertTrue(text(activity), text(activity).contains(activity.getString(R.string.RESULT_FAIL_NOT_FOUND)));
	}

	@Test
	public void plainLinkOpensOutsideOrSaysNoApp() throws Exception {
		WebViewActivity activity = tapEntry(0);
		tapLink(activity, "http://example.org/story");
		// With no app for http, the page shows a toast instead of starting anything. After
		// installBrowser, the same link gives a VIEW intent that carries it.
		assertEquals(activity.getString(R.string.url_link_error_message), ShadowToast.getTextOfLatestToast());

		installBrowser();
		tapLink(activity, "http://example.org/story");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.org/story"), view.getData());
	}

	/** Lets bindService reach a real AudioService, as on a device. */
	private static void registerAudioService() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's bindService reaches no service on its own. Handing it the binder of a
		// created AudioService lets the page's bind succeed and its connection callback run.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(null));
	}

	@Test
	public void audioPlaysInAudioBar() throws Exception {
		registerAudioService();
		// Registers a clip lasting 5000 ms with no preparation delay; without this the player
		// fails, as in audioThatCannotPlaySaysSo.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(5000, 0));
		WebViewActivity activity = tapEntry(1);
		// Entry 1 carries the audio enclosure. The link's host is ignored; the entry's enclosure
		// is what plays.
		tapLink(activity, "playaudio://this-does-not-matter");
		View pause = activity.findViewById(R.id.audiobar_pause);
		View play = activity.findViewById(R.id.audiobar_play);
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.audiobar_progress);
		// The pause button shows once playback has started.
		assertTrue(TestSupport.waitFor(() -> pause.getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_player).getVisibility());
		// The bar's maximum is taken from the clip's 5000 ms duration.
		assertEquals(5000, progress.getMax());
		// Advancing the main looper by 600 ms moves the shadow player's clock and lets the bar's
		// updates run, so progress rises above zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(progress.getProgress() > 0);

		// Pause and play swap visibility, and close hides the whole audio player.
		pause.performClick();
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		assertEquals(View.VISIBLE, pause.getVisibility());
		activity.findViewById(R.id.audiobar_close).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.audio_player).getVisibility());
	}

	@Test
	public void audioThatCannotPlaySaysSo() throws Exception {
		registerAudioService();
		WebViewActivity activity = tapEntry(1);
		tapLink(activity, "playaudio://this-does-not-matter");
		// No media info is registered here, so playback fails; the test waits for the error toast
		// and expects the player to stay hidden.
		assertTrue(TestSupport.waitFor(() -> activity.getString(R.string.audio_error_message).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, activity.findViewById(R.id.audio_player).getVisibility());
	}

	@Test
	public void videoPlaysInVideoView() throws Exception {
		// Entry 2 carries the video enclosure, and its URL, not the link, is what the VideoView is
		// given.
		WebViewActivity activity = tapEntry(2);
		tapLink(activity, "playvideo://this-does-not-matter");
		VideoView video = (VideoView) activity.findViewById(R.id.video_surface);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.feed_video_view).getVisibility());
		assertEquals("http://127.0.0.1:8088/media/clip.mp4", shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		// setDuration and a manual onPrepared act as the player being ready. Seeking to 500 of
		// 2000 ms gives 250, so the bar is scaled per mille: 500 / 2000 × 1000.
		shadow.setDuration(2000);
		shadow.getOnPreparedListener().onPrepared(null);
		video.seekTo(500);
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.video_progress);
		assertTrue(TestSupport.waitFor(() -> progress.getProgress() == 250));

		// The play button toggles between pause and start.
		activity.findViewById(R.id.btn_video_play).performClick();
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		activity.findViewById(R.id.btn_video_play).performClick();
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// The back button hides the video view and stops playback.
		activity.findViewById(R.id.btn_video_back).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.feed_video_view).getVisibility());
		assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());

		// the back key leaves the video, not the page
		tapLink(activity, "playvideo://this-does-not-matter");
		// onKeyDown returns true, so the key is consumed by the video and the activity does not
		// finish.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, activity.findViewById(R.id.feed_video_view).getVisibility());
		assertFalse(activity.isFinishing());

		tapLink(activity, "playvideo://this-does-not-matter");
		// An error callback must end in the error toast and a hidden video view.
		shadow.getOnErrorListener().onError(null, 1, 0);
		assertEquals(activity.getString(R.string.video_error_message), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.feed_video_view).getVisibility());
	}

	@Test
	public void mapLinkOpensMapOnEntryPlace() throws Exception {
		// Entry 3 carries the geo point. The map intent gets latitude and longitude as strings,
		// and the entry's title as its caption.
		WebViewActivity activity = tapEntry(3);
		tapLink(activity, "showmap://this-does-not-matter");
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("-22.9068", map.getStringExtra("lat"));
		assertEquals("-43.1729", map.getStringExtra("long"));
		assertEquals("Market hall reopens after repairs", map.getStringExtra("caption"));
	}

	@Test
	public void menuSharesAndOpensEntryLink() throws Exception {
		WebViewActivity activity = tapEntry(0);
		// Share wraps an ACTION_SEND, whose text is share_content plus a space and the entry link,
		// in a chooser titled share_title.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.mnu_share));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.share_content) + " http://127.0.0.1:8088/news/1.html",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// The link item needs a browser installed, or no VIEW intent would be recorded.
		installBrowser();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.mnu_link));
		assertEquals(Uri.parse("http://127.0.0.1:8088/news/1.html"), shadowOf(activity).getNextStartedActivity().getData());
	}
}
