/*
 * startApp runs before each test. It brings MainActivity up on the shared stub server and waits
 * for the home list's four rows. stop tears the activity down; if serve started the second stub
 * server, stop also stops it and deletes its temporary folder. Tests drive the app through the
 * history system's go, the section list and the refresh menu item. They read results through row,
 * titles and text, or look into the entry store through FeedManager's ORMLite DAO. rss builds
 * minimal RSS 2.0 bodies whose guid is "urn:" plus the title, which is how entries are found in
 * the store.
 */
package com.cyvotia.app226086.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.TestSupport;
import com.cyvotia.app226086.activity.MainActivity;
import com.cyvotia.app226086.config.Section;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.util.DateUtils;
import com.j256.ormlite.dao.Dao;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * The feed jobs as the app runs them: MainActivity on the stub server, the home feed loaded,
 * then sections, refresh and restart as the user meets them. Feeds that a test changes are
 * served from a temporary folder by a second stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedSectionTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListView list;
	/**
	 * own and dir are set together by serve, so stop only cleans up dir when own is set.
	 */
	private StubServer own;
	private Path dir;

	@Before
	public void startApp() throws Exception {
		TestSupport.server();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.feedview);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		if (own != null) {
			own.stop();
			for (File f : dir.toFile().listFiles()) {
				f.delete();
			}
			dir.toFile().delete();
		}
	}

	@Test
	public void sectionShowsOneRowPerEntryAndSecondVisitReadsStore() throws Exception {
		View first = row(0);
		assertEquals("City council opens the new river park", text(first, R.id.entryTitle));
		assertEquals("The park on the east bank opened on Monday with a walk along the water.", text(first, R.id.entryDescription));
		assertEquals("Ana Lima", text(first, R.id.authorName));
		// The expected date goes through the app's own formatter, so the check does not depend on
		// the format.
		assertEquals(DateUtils.FEED_ENTRY_FORMATTER.format(new Date(1733131800000L)), text(first, R.id.pubDate));
		assertEquals("Home", ((TextView) activity.findViewById(R.id.slider_text)).getText().toString());
		// entry 2 has an audio enclosure, 3 a video, 4 a geo point
		int[] icons = { R.id.entryAudioIcon, R.id.entryMovieIcon, R.id.entryGeoIcon };
		for (int i = 0; i < 4; i++) {
			for (int k = 0; k < 3; k++) {
				// Icon k shows only in row k + 1. Row 2, for example, shows only the movie icon,
				// where k is 1.
				assertEquals("row " + i + " icon " + k, i == k + 1, shown(row(i), icons[k]));
			}
		}
		// The thumbnail arrives after the row is built, so the test waits for a drawable.
		assertTrue(TestSupport.waitFor(() -> shown(row(0), R.id.entryIcon)
				&& ((ImageView) row(0).findViewById(R.id.entryIcon)).getDrawable() != null));

		// A title changed in the store shows on the next visit: the feed is read from there.
		Dao<Entity, String> dao = FeedManager.getInstance().getFeedEntryDao();
		// The store is keyed by the entry link.
		Entity stored = dao.queryForId("http://127.0.0.1:8088/news/1.html");
		stored.setTitle("Kept in the database");
		dao.update(stored);
		// Leaving for the album section and coming back makes the list load again. The changed
		// title then proves the rows come from the store.
		clickSection(1);
		GridView album = (GridView) activity.findViewById(R.id.albumview);
		assertTrue(TestSupport.waitFor(() -> album.getAdapter() != null && album.getAdapter().getCount() == 3));
		clickSection(0);
		assertTrue(TestSupport.waitFor(() -> "Kept in the database".equals(text(row(0), R.id.entryTitle))));
	}

	@Test
	public void refreshAddsNewEntriesAndMarksDroppedOnes() throws Exception {
		String url = serve("changing.xml", rss("One", "Two", "Three"));
		SystemManager.getInstance().getConfigSystem().getAppConfig().addSection(new Section("Changing", "rss", url, "home.png"));
		SystemManager.getInstance().getHistorySystem().go(activity, url, "Changing", R.id.feedview);
		// titles sorts the list, so the order the adapter gives does not matter.
		assertTrue(TestSupport.waitFor(() -> titles().equals(Arrays.asList("One", "Three", "Two"))));

		// Overwriting the served file changes the feed. After the refresh, One is gone and Four is
		// new.
		serve("changing.xml", rss("Two", "Three", "Four"));
		shadowOf(activity).clickMenuItem(R.id.mnu_refresh);
		assertTrue(TestSupport.waitFor(() -> titles().equals(Arrays.asList("Four", "Three", "Two"))));
		// The dropped entry stays in the store with status 1, while a live entry has status 0.
		assertEquals(1, FeedManager.getInstance().loadEntryByUrl("urn:One").getStatus());
		assertEquals(0, FeedManager.getInstance().loadEntryByUrl("urn:Four").getStatus());
	}

	@Test
	public void fileThatIsNotXmlShowsBadFeedError() throws Exception {
		String url = serve("notes.txt", "Some notes, not a feed.");
		SystemManager.getInstance().getHistorySystem().go(activity, url, "Notes", R.id.feedview);
		TextView error = (TextView) activity.findViewById(R.id.error_text);
		// A body that is not XML ends in the bad-feed message in error_text.
		assertTrue(TestSupport.waitFor(() -> activity.getString(R.string.RESULT_FAIL_BAD_FEED).equals(error.getText().toString())));
	}

	@Test
	public void feedCutOffMidBodyIsReadWholeFromTheSecondDownloader() throws Exception {
		// The first answer breaks off after half its body; the fallback fetches it again.
		byte[] body = rss("One", "Two", "Three").getBytes(StandardCharsets.UTF_8);
		AtomicInteger requests = new AtomicInteger();
		HttpServer cutting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cutting.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			// The first answer declares the full length but writes only half the body, so the
			// stream ends short. Every later answer is whole.
			ex.getResponseBody().write(body, 0, requests.getAndIncrement() == 0 ? body.length / 2 : body.length);
			ex.getResponseBody().flush();
			ex.close();
		});
		cutting.start();
		try {
			String url = "http://127.0.0.1:" + cutting.getAddress().getPort() + "/cut.xml";
			SystemManager.getInstance().getHistorySystem().go(activity, url, "Cut", R.id.feedview);
			assertTrue(TestSupport.waitFor(() -> titles().equals(Arrays.asList("One", "Three", "Two"))));
			// Exactly two requests: the cut one and the fallback's.
			assertEquals(2, requests.get());
		} finally {
			cutting.stop(0);
		}
	}

	@Test
	public void startPurgesDeletedEntriesDownToMaxEntries() throws Exception {
		// max.entries is 100 in system.properties
		Dao<Entity, String> dao = FeedManager.getInstance().getFeedEntryDao();
		// 101 deleted entries sit beside the four live ones. After a restart, waiting for exactly
		// 100 left shows that only the surplus over 100 is purged.
		for (int i = 0; i < 101; i++) {
			Entity gone = new Entity();
			gone.setUrl("urn:gone-" + i);
			gone.setStatus(1);
			dao.create(gone);
		}
		controller.pause().stop().destroy();
		startApp();
		Dao<Entity, String> reopened = FeedManager.getInstance().getFeedEntryDao();
		assertTrue(TestSupport.waitFor(() -> deletedCount(reopened) == 100));
		// startApp has replaced list with the new activity's list; the live entries are untouched.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void thumbnailArrivalsWaitWhileListFlings() {
		AbstractFeedAdapter<?> adapter = (AbstractFeedAdapter<?>) list.getAdapter();
		int[] refreshes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshes[0]++;
			}
		});
		scrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		// what ThumbnailLoadCallBack sends when a thumbnail has arrived
		activity.getMessageHandler().sendEmptyMessage(10004);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, refreshes[0]);
		assertTrue(adapter.isPendingReload());

		scrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Going idle runs the pending refresh once and clears the flag.
		assertEquals(1, refreshes[0]);
		assertFalse(adapter.isPendingReload());
	}

	/** The list's row i, laid out on a tall screen so that every row is made. */
	private View row(int i) {
		// An exact 480×2000 measure and layout makes the list build all four rows; without it,
		// getChildAt could return null for rows off screen.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(i);
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((Entity) list.getAdapter().getItem(i)).getTitle());
		}
		titles.sort(null);
		return titles;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void clickSection(int position) {
		ListView sections = (ListView) activity.findViewById(R.id.section_list);
		// No row view is needed; the list's click listener gets the position.
		sections.performItemClick(null, position, position);
	}

	/** Tells the list's scroll listener of a new scroll state, as AbsListView does. */
	private void scrollState(int state) {
		// reportScrollStateChange is not public on AbsListView, so it is called through
		// reflection, and the list's listener gets the new state as in a real scroll.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange", ClassParameter.from(int.class, state));
	}

	private static int deletedCount(Dao<Entity, String> dao) {
		try {
			// Deleted entries carry status 1. The SQLException is wrapped so the method can be
			// used inside a waitFor lambda.
			return dao.queryForEq("status", 1).size();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes a file for the second stub server and gives its URL. */
	private String serve(String name, String body) throws IOException {
		// The folder and the server are made once per test. Later calls only write files into the
		// folder.
		if (own == null) {
			dir = Files.createTempDirectory("feeds");
			own = StubServer.start(0, dir.toFile(), new File("target/stub-uploads"));
		}
		// Writing to an existing name replaces the feed that is served at the same URL.
		Files.writeString(dir.resolve(name), body);
		return "http://127.0.0.1:" + own.getPort() + "/" + name;
	}

	private static String rss(String... titles) {
		StringBuilder items = new StringBuilder();
		for (String title : titles) {
			items.append("<item><guid>urn:").append(title).append("</guid><title>").append(title).append("</title></item>");
		}
		return "<rss version=\"2.0\"><channel><title>Changing</title>" + items + "</channel></rss>";
	}
}
