/*
 * Tests FeedLaunchActivity, the loading screen a push starts with a feed url and an entry key as
 * extras. push builds that intent, waits until the loading screen finishes, and then builds the
 * WebViewActivity from the intent it started, so each test inspects the page's text, menu and
 * Back. The tests cover an entry found by id in a freshly loaded feed, one found by entry_url in a
 * feed an earlier MainActivity run stored, a feed on a second stub server, and a start without
 * extras that stops audio. After each test the ORM system, then the remaining systems, are ended.
 */
package com.cyvotia.app226086.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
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
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubserver.StubServer;

/** The loading screen a push opens: it loads the feed, then shows the entry page. */
@RunWith(RobolectricTestRunner.class)
public class FeedLaunchActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Ends the systems that the loading screen started, as MainActivity.onDestroy does. */
	@After
	public void close() throws Exception {
		SystemManager.getInstance().getORMSystem().onDestroy(app);
		SystemManager.getInstance().onDestroy(app);
	}

	/** Starts the loading screen as a push does and opens the page that it hands on to. */
	private WebViewActivity push(String url, String key, String entry) throws Exception {
		TestSupport.server();
		Intent push = new Intent(app, FeedLaunchActivity.class);
		push.putExtra("url", url);
		push.putExtra(key, entry);
		ActivityController<FeedLaunchActivity> launch = Robolectric.buildActivity(FeedLaunchActivity.class, push).setup();
		// The loading screen finishes itself once it has loaded the feed and started the page.
		assertTrue(TestSupport.waitFor(() -> launch.get().isFinishing()));
		// The page is built from the very intent the loading screen started, so it gets the extras
		// a real push would deliver.
		return Robolectric.buildActivity(WebViewActivity.class, shadowOf(launch.get()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void pushLoadsFeedThenOpensEntry() throws Exception {
		WebViewActivity page = push(WebViewActivityTest.HOME, "id", "http://127.0.0.1:8088/news/2.html");
		assertTrue(WebViewActivityTest.text(page).contains("Morning briefing: the week ahead"));

		// opened from a push, the page is the task's root: back goes into the app
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Back is consumed and starts MainActivity instead of leaving the app.
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushOpensEntryOfFeedStoredBefore() throws Exception {
		TestSupport.server();
		// A normal start loads and stores the home feed first, and that activity is destroyed
		// before the push arrives.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView feed = (ListView) main.get().findViewById(R.id.feedview);
		assertTrue(TestSupport.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0));
		main.pause().stop().destroy();

		// This push finds the entry by its entry_url extra in the feed stored earlier.
		WebViewActivity page = push(WebViewActivityTest.HOME, "entry_url", "http://127.0.0.1:8088/news/3.html");
		assertTrue(WebViewActivityTest.text(page).contains("the harbour festival in two minutes"));
	}

	@Test
	public void entryWithoutLinkSharesItsTitleAndHalfAPointShowsNoMap() throws Exception {
		// the reader test's feed, served on a port of its own
		StubServer feeds = StubServer.start(0, new File("src/test/resources"), new File("target/stub-uploads"));
		try {
			// Port 0 lets the second server take any free port, read back through getPort; the
			// entry is looked up by its id, weather-3.
			WebViewActivity page = push("http://127.0.0.1:" + feeds.getPort() + "/feeds/rss2.xml", "id", "weather-3");
			assertFalse(WebViewActivityTest.text(page).contains("showmap:"));
			assertTrue(shadowOf(page).clickMenuItem(R.id.mnu_share));
			// The share menu starts a chooser that carries the share intent in EXTRA_INTENT; its
			// text is the share prefix followed by the entry's title.
			Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(page.getString(R.string.share_content) + " Fog on the river", share.getStringExtra(Intent.EXTRA_TEXT));
		} finally {
			// The second server is stopped even when an assertion fails, which frees its port.
			feeds.stop();
		}
	}

	@Test
	public void failedStartStopsPlayingAudio() throws Exception {
		// Tells the shadow media player that this clip lasts 5000 ms and needs no preparation
		// delay, so play can start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(WebViewActivityTest.AUDIO), new ShadowMediaPlayer.MediaInfo(5000, 0));
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		service.play(WebViewActivityTest.AUDIO);
		assertTrue(TestSupport.waitFor(() -> service.isPlaying()));

		// no extras: the start fails
		Robolectric.buildActivity(FeedLaunchActivity.class, new Intent(app, FeedLaunchActivity.class)).setup();
		// Checked right after setup, with no wait, so playback must stop during the failed start
		// itself.
		assertFalse(service.isPlaying());
	}
}
