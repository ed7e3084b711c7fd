/*
 * Opens MainActivity against the stub server with Socialize turned on or off in the loaded config,
 * then follows taps from the feed and album views into the pages they start. start() loads the
 * config, sets the flag, builds the activity and waits until the home feed list has items. It
 * keeps the controller in the field main, which each test ends itself. next() takes the next
 * intent the activity started, not yet taken, from its Robolectric shadow. bar() reads a page's
 * first view to tell whether the Socialize bar sits over it. The second test reads the entity
 * loader class name the app put into Socialize's pre-init config and drives that loader directly.
 */
package com.cyvotia.app226086.socialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.TestSupport;
import com.cyvotia.app226086.activity.AlbumImageActivity;
import com.cyvotia.app226086.activity.MainActivity;
import com.cyvotia.app226086.activity.WebViewActivity;
import com.socialize.ConfigUtils;
import com.socialize.entity.Entity;
import com.socialize.ui.SocializeEntityLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Socialize bar over the entry and album image pages, and shared entries opened again. */
@RunWith(RobolectricTestRunner.class)
public class SocializeTest {
	/**
	 * The controller of the current MainActivity, set by start() so that a test can pause, stop
	 * and destroy that activity at its end.
	 */
	private ActivityController<MainActivity> main;

	@Test
	public void entryAndAlbumImagePagesShowTheBarOnlyWhenEnabled() throws Exception {
		// Both cases run in one test; each round destroys its activity at the end, before the next
		// round's start.
		for (boolean enabled : new boolean[] { true, false }) {
			MainActivity activity = start(enabled);
			ListView feed = (ListView) activity.findViewById(R.id.feedview);
			// Tapping the first feed entry starts WebViewActivity; next() takes that intent, and a
			// page built from it shows the entry's title in the bar only when Socialize is
			// enabled.
			shadowOf(feed).performItemClick(0);
			assertEquals(enabled ? "City council opens the new river park" : null,
					bar(Robolectric.buildActivity(WebViewActivity.class, next(activity)).setup().get()));

			ListView sections = (ListView) activity.findViewById(R.id.section_list);
			// populateItems lays out the section list's rows so that the click at position 1
			// reaches an item; the album view is expected to be the section opened.
			shadowOf(sections).populateItems();
			shadowOf(sections).performItemClick(1);
			GridView album = (GridView) activity.findViewById(R.id.albumview);
			// The album's images load asynchronously, so the test polls until the adapter holds at
			// least one.
			assertTrue(TestSupport.waitFor(() -> album.getAdapter() != null && album.getAdapter().getCount() > 0));
			// Clicking position 0 with no item view starts AlbumImageActivity for the first image,
			// whose bar shows that image's title only when enabled.
			album.performItemClick(null, 0, 0);
			assertEquals(enabled ? "Sunset over the bay" : null,
					bar(Robolectric.buildActivity(AlbumImageActivity.class, next(activity)).setup().get()));
			main.pause().stop().destroy();
		}
	}

	@Test
	public void sharedEntryOpensInTheEntryPageWhenStored() throws Exception {
		// A later launch: the properties file is left from the first, the pre-init config is new.
		RuntimeEnvironment.getApplication().openFileOutput("socialize.properties", 0).close();
		ConfigUtils.getPreInitConfig().setProperty("socialize.entity.loader", null);
		MainActivity activity = start(true);
		String loader = ConfigUtils.getPreInitConfig().getProperty("socialize.entity.loader");
		SocializeEntityLoader entities = (SocializeEntityLoader) Class.forName(loader).newInstance();
		// The entity key is the entry's URL and its meta data is the feed that holds it;
		// news/1.html is expected in the home feed and news/none.html is not, so only the first
		// can be loaded.
		Entity shared = Entity.newInstance("http://127.0.0.1:8088/news/1.html", "River park");
		shared.setMetaData("http://127.0.0.1:8088/feeds/home.xml");
		Entity unknown = Entity.newInstance("http://127.0.0.1:8088/news/none.html", "None");
		unknown.setMetaData("http://127.0.0.1:8088/feeds/home.xml");
		assertTrue(entities.canLoad(activity, shared));
		assertFalse(entities.canLoad(activity, unknown));

		// Loading starts WebViewActivity with the feed URL as the url extra and the entry URL as
		// entry_url.
		entities.loadEntity(activity, shared);
		Intent intent = next(activity);
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8088/feeds/home.xml", intent.getStringExtra("url"));
		assertEquals("http://127.0.0.1:8088/news/1.html", intent.getStringExtra("entry_url"));
		main.pause().stop().destroy();
	}

	/** Starts MainActivity with Socialize on or off in the loaded config, once the home feed shows. */
	private MainActivity start(boolean socialize) throws Exception {
		// The returned server is not needed here; the call is made only so that it happens before
		// the config is loaded and the feed is fetched.
		TestSupport.server();
		// The config is loaded here so that the Socialize flag can be set on it before the
		// activity is built.
		SystemManager.getInstance().getConfigSystem().onCreate(RuntimeEnvironment.getApplication());
		SystemManager.getInstance().getConfigSystem().getAppConfig().setSocializeEnabled(socialize);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView feed = (ListView) main.get().findViewById(R.id.feedview);
		// The home feed loads asynchronously, so the test polls until the list has entries before
		// any taps.
		assertTrue(TestSupport.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0));
		return main.get();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The text of the bar over the page, or null when the page is shown plain. */
	private static String bar(Activity page) {
		// android.R.id.content holds the page's own layout. When that root is a LinearLayout whose
		// first child is a TextView, that text is the bar. Any other root or first child, such as
		// a WebView, gives null.
		View root = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		View first = root instanceof LinearLayout ? ((ViewGroup) root).getChildAt(0) : null;
		return first instanceof TextView ? ((TextView) first).getText().toString() : null;
	}
}
