package com.cyvotia.app226086;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotia.app226086.activity.MainActivity;
import com.cyvotia.app226086.messagepostage.MessagePostageActivity;
import com.cyvotia.app226086.phonegap.PhoneGapActivity;
import com.cyvotia.app226086.systems.ConnectionSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen's jobs against the stub server: start-up config, sections drawer, Back, Refresh,
 * the feed error page and airplane mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The stub server's base address; the expected URLs in the history and in intent extras are
	 * built from it.
	 */
	private static final String HOST = "http://127.0.0.1:8088";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		// before the application starts, so that it fetches the live config
		TestSupport.server();
	}

	@Test
	public void startUpLoadsLiveConfigAndOpensHome() throws Exception {
		start();
		assertEquals("1.0-live", SystemManager.getInstance().getConfigSystem().getAppConfig().getVersion());
		TextView title = (TextView) activity.findViewById(R.id.titletext);
		assertEquals("CyvoTia News", title.getText().toString());
		assertEquals(0xFFCFE2F3, ((ColorDrawable) title.getBackground()).getColor());
		assertEquals(0xFF0B3D6B, title.getCurrentTextColor());
		assertEquals(View.GONE, activity.findViewById(R.id.titleimage).getVisibility());
		assertEquals(4, count(R.id.feedview));
		assertEquals("Home", text(R.id.slider_text));
		// The history's newest entry holds the feed URL of the section that was opened.
		assertEquals(HOST + "/feeds/home.xml", lastUrl());
		stop();
	}

	@Test
	public void sectionsDrawerOpensEachSectionWithItsView() throws Exception {
		start();
		SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(R.id.slider);
		shadowOf(activity).clickMenuItem(R.id.mnu_sections);
		// The drawer opens with an animation; idling the looper for a second lets it finish before
		// isOpened is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isOpened());
		ListView sections = (ListView) activity.findViewById(R.id.section_list);
		String[] names = { "Home", "Photos", "Contact", "About" };
		assertEquals(names.length, sections.getCount());
		for (int i = 0; i < names.length; i++) {
			// Builds each row fresh through the adapter, with no recycled view, to read its name
			// and icon.
			View row = sections.getAdapter().getView(i, null, sections);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.sectionName)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.sectionIcon)).getDrawable());
		}

		// Position 1 is Photos, an album section: tapping it closes the drawer and fills the album
		// view with three items.
		tapSection(1);
		assertFalse(drawer.isOpened());
		assertTrue(TestSupport.waitFor(() -> shown() == R.id.albumview && count(R.id.albumview) == 3));
		assertEquals(HOST + "/feeds/album.xml", lastUrl());

		tapSection(2);
		// Contact opens the message-posting screen instead of a list, passing its URL in an extra.
		Intent message = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessagePostageActivity.class.getName(), message.getComponent().getClassName());
		assertEquals(HOST + "/message", message.getStringExtra("com.cyvotia.app226086.UiExtra.URL"));
		tapSection(3);
		Intent html = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhoneGapActivity.class.getName(), html.getComponent().getClassName());
		assertEquals("About", html.getStringExtra("section"));
		// Neither Contact nor About changes the history, so the last URL is still the album feed.
		assertEquals(HOST + "/feeds/album.xml", lastUrl());
		stop();
	}

	@Test
	public void backStepsThroughSectionsThenLeaves() throws Exception {
		start();
		tapSection(1);
		assertTrue(TestSupport.waitFor(() -> shown() == R.id.albumview && count(R.id.albumview) == 3));
		// Back returns to the previous section, reloading Home, and the activity stays open.
		activity.onBackPressed();
		assertTrue(TestSupport.waitFor(() -> shown() == R.id.feedview && "Home".equals(text(R.id.slider_text))));
		assertEquals(HOST + "/feeds/home.xml", lastUrl());
		assertFalse(activity.isFinishing());
		// With only Home left to go back to, a second Back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		stop();
	}

	@Test
	public void refreshMergesNewEntriesAndNeedsNetwork() throws Exception {
		// a feed of our own that grows between loads, read through the app's downloaders
		File feed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "grows.xml");
		// The feed is a file: URL under the cache directory, so its item count can change between
		// loads without touching the stub server.
		writeItems(feed, 2);
		String url = feed.toURI().toString();
		// The single Local section becomes the home section, so start loads this file with two
		// items.
		useConfig(section("Local", "rss", url, "home.png"));
		start();
		assertEquals(2, count(R.id.feedview));

		writeItems(feed, 3);
		// Refresh from the menu must bring the new third item into the list.
		shadowOf(activity).clickMenuItem(R.id.mnu_refresh);
		assertTrue(TestSupport.waitFor(() -> count(R.id.feedview) == 3));

		writeItems(feed, 4);
		Rect icon = new Rect();
		// Finds the refresh icon's on-screen centre and sends a down-touch there; the test expects
		// a refresh to start from that single down event.
		activity.findViewById(R.id.slider_refresh).getGlobalVisibleRect(icon);
		long now = SystemClock.uptimeMillis();
		activity.getWindow().getDecorView().dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, icon.centerX(), icon.centerY(), 0));
		assertTrue(TestSupport.waitFor(() -> count(R.id.feedview) == 4));
		// The refresh icon must be visible again once the load has ended.
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.slider_refresh).getVisibility() == View.VISIBLE));

		offline();
		shadowOf(activity).clickMenuItem(R.id.mnu_refresh);
		// With no active network, Refresh shows the no-connection alert instead of loading, and
		// the progress indicator stays hidden.
		assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(View.GONE, activity.findViewById(R.id.slider_progress).getVisibility());
		stop();
	}

	@Test
	public void feedErrorShowsResultAndTapGoesBack() throws Exception {
		// Four sections: Home, a feed the server does not have, a URL that returns JSON rather
		// than a feed, and Photos, at positions 0 to 3.
		useConfig(section("Home", "rss", HOST + "/feeds/home.xml", "home.png") + ","
				+ section("Missing", "rss", HOST + "/feeds/missing.xml", "about.png") + ","
				+ section("Broken", "rss", HOST + "/config/1001/config.json", "about.png") + ","
				+ section("Photos", "album", HOST + "/feeds/album.xml", "photos.png"));
		start();
		// twice: a failed section keeps neither its connection nor a place to come back to
		for (int i = 0; i < 2; i++) {
			// Missing gives not found, so the error view shows the not-found text and the status
			// reads Aw Snap!; tapping the error view returns to Home.
			tapSection(1);
			assertError(R.string.RESULT_FAIL_NOT_FOUND, "Aw Snap!");
			activity.findViewById(R.id.errorview).performClick();
			assertTrue(TestSupport.waitFor(() -> shown() == R.id.feedview && "Home".equals(text(R.id.slider_text))));
			assertEquals(HOST + "/feeds/home.xml", lastUrl());
		}
		// Broken serves the config JSON, which fails as a bad feed.
		tapSection(2);
		assertError(R.string.RESULT_FAIL_BAD_FEED, "Aw Snap!");

		offline();
		tapSection(3);
		// Photos while offline: both the error view and the status show No Internet Connection.
		assertTrue(TestSupport.waitFor(() -> shown() == R.id.errorview && "No Internet Connection".equals(text(R.id.error_text))));
		assertEquals("No Internet Connection", text(R.id.slider_text));
		stop();
	}

	@Test
	public void connectivityBroadcastsSetConnectionState() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectionSystem connection = SystemManager.getInstance().getConnectionSystem();
		// The setting is changed first, then the broadcast announces it; idling the looper
		// delivers it to the registered receiver before the state is read.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ConnectionSystem.State.AIRPLANE_MODE, connection.getConnectionState());
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// Airplane mode switched off with a network still active gives CONNECTED.
		assertEquals(ConnectionSystem.State.CONNECTED, connection.getConnectionState());
		// A network lost with airplane mode off leaves no connection either.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ConnectionSystem.State.DISCONNECTED, connection.getConnectionState());
		// This test never calls start or stop, so it ends the manager's systems itself.
		SystemManager.getInstance().onDestroy(app);
	}

	/** Starts the app as its launcher does and waits for the home section's list. */
	private void start() {
		// setup runs create, start, resume and makes the window visible, as a launcher start
		// would.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Waits until the flipper shows the home list and that list holds at least one row.
		assertTrue(TestSupport.waitFor(() -> shown() == R.id.feedview && count(R.id.feedview) > 0));
	}

	private void stop() {
		controller.pause().stop().destroy();
	}

	/**
	 * The app starts with this config: the bundled one with these sections, kept as a fresh copy
	 * of the live config, so that the config system loads it again.
	 */
	private static void useConfig(String sections) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String config = new String(Files.readAllBytes(new File("assets/config.json").toPath()), StandardCharsets.UTF_8);
		// Keeps the bundled config up to its "sections" key, appends the given sections and closes
		// the root object; this relies on sections being the last key in the bundled file.
		config = config.substring(0, config.indexOf("\"sections\"")) + "\"sections\": [" + sections + "] }";
		// The name matches the kept live copy for build 1001, which the loader reuses while it is
		// young, and a file just written is young.
		Files.write(new File(app.getFilesDir(), "live_1001_config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
		// Resets the config system so that the next start loads this file rather than a config
		// already held in memory.
		SystemManager.getInstance().getConfigSystem().onDestroy(app);
	}

	/**
	 * Builds one JSON section object; values go in without escaping, so they must not contain
	 * quotes.
	 */
	private static String section(String name, String type, String url, String icon) {
		return "{ \"name\": \"" + name + "\", \"type\": \"" + type + "\", \"url\": \"" + url + "\", \"icon\": \"" + icon + "\" }";
	}

	/** The sample home feed cut to its first n items. */
	private static void writeItems(File file, int n) throws Exception {
		String home = new String(Files.readAllBytes(new File("stubs/data/feeds/home.xml").toPath()), StandardCharsets.UTF_8);
		// end starts at the first <item>, and each pass moves it just past the next </item>. With
		// n = 2 the cut falls after the second item, and the channel and rss tags are then closed
		// by hand.
		int end = home.indexOf("<item>");
		for (int i = 0; i < n; i++) {
			end = home.indexOf("</item>", end) + "</item>".length();
		}
		Files.write(file.toPath(), (home.substring(0, end) + "</channel></rss>").getBytes(StandardCharsets.UTF_8));
	}

	private void tapSection(int position) {
		ListView sections = (ListView) activity.findViewById(R.id.section_list);
		// Clicks the row at this position through the list's item-click listener; no row view is
		// passed.
		sections.performItemClick(null, position, position);
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, ConnectionUtils.isNetworkAvailable returns false.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private void assertError(int description, String status) {
		String text = activity.getString(description);
		// The string resource is turned into text up front so that the wait compares it with the
		// shown error text.
		assertTrue(TestSupport.waitFor(() -> shown() == R.id.errorview && text.equals(text(R.id.error_text))));
		assertEquals(status, text(R.id.slider_text));
	}

	private int shown() {
		// The id of the flipper's current child tells which page is showing: feed, album or error
		// view.
		return ((ViewFlipper) activity.findViewById(R.id.main_content_flipper)).getCurrentView().getId();
	}

	private int count(int listId) {
		ListAdapter adapter = ((AbsListView) activity.findViewById(listId)).getAdapter();
		// An adapter not yet set counts as zero rows, so waits can poll before the first load.
		return adapter == null ? 0 : adapter.getCount();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String lastUrl() {
		// URL of the history system's newest entry.
		return SystemManager.getInstance().getHistorySystem().getLast().url;
	}
}
