/*
 * Exercises the image cache that survives restarts, and the TTLCache under it. The first three
 * tests run MainActivity on stub servers and inspect the gzipped image.cache store under the app
 * storage path, which read decodes line by line. The last test drives a TTLCache directly, with
 * Entry objects that log every removal. start and stop bring the activity up and down, and
 * tearDown destroys whatever is left, along with the extra stub server.
 */
package com.cyvotia.app226086.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.TestSupport;
import com.cyvotia.app226086.activity.MainActivity;
import com.cyvotia.app226086.image.ImageJobsTest;
import com.cyvotia.app226086.image.cache.ImageCache;
import com.cyvotia.app226086.image.cache.ImageCacheRef;
import com.cyvotia.app226086.image.callback.ThumbnailLoadCallBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import stubserver.StubServer;

/**
 * The image cache kept across runs (CacheSystem with its store) and its expiry and limits.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheJobsTest {
	/**
	 * stop sets app to null, so tearDown does not destroy the activity twice. own is the second
	 * stub server and is null once stopped.
	 */
	private ActivityController<MainActivity> app;
	private StubServer own;

	@After
	public void tearDown() {
		if (app != null) {
			app.pause().stop().destroy();
		}
		if (own != null) {
			own.stop();
		}
	}

	/** Starts the app and waits for the first home row's thumbnail. */
	MainActivity start() {
		app = Robolectric.buildActivity(MainActivity.class).setup();
		ListView feed = (ListView) app.get().findViewById(R.id.feedview);
		// A visible icon in the first row means its thumbnail has arrived.
		assertTrue(TestSupport.waitFor(() -> feed.getChildCount() > 0
				&& feed.getChildAt(0).findViewById(R.id.entryIcon).getVisibility() == View.VISIBLE));
		return app.get();
	}

	void stop() {
		app.pause().stop().destroy();
		app = null;
	}

	static ImageCache cache() {
		return SystemManager.getInstance().getCacheSystem().getImageCache();
	}

	static File store(Context context) {
		return new File(SystemManager.getInstance().getStorageSystem().getManager().getAppStoragePath(context), "image.cache");
	}

	/** The store's lines, each part Base64-decoded. */
	static List<String> read(File store) throws Exception {
		List<String> lines = new ArrayList<String>();
		// Each gzipped line is split on "|", ":" and ",", and every part is Base64-decoded and
		// joined with spaces. String.split drops trailing empty parts, so an entry ending in an
		// empty value decodes without that value.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(store))))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				StringBuilder s = new StringBuilder();
				for (String part : line.split("[|:,]")) {
					s.append(new String(Base64.getDecoder().decode(part))).append(' ');
				}
				lines.add(s.toString());
			}
		}
		return lines;
	}

	@Test
	public void restartShowsSavedPicturesWhileTheServerIsDown() throws Exception {
		TestSupport.server();
		own = ImageJobsTest.ownServer();
		// The own server serves two pictures, 320×240 and 240×320, and a feed listing both. The
		// grid must show exactly these two.
		String picture = ImageJobsTest.put(own, "a.png", ImageJobsTest.picture(320, 240, "png"));
		String url = ImageJobsTest.put(own, "album.xml", ImageJobsTest.feed("content", picture,
				ImageJobsTest.put(own, "b.png", ImageJobsTest.picture(240, 320, "png"))).getBytes());
		// Run 0 fills the cache and saves it. Run 1 restarts with the own server stopped, so its
		// pictures can only come from the store.
		for (int run = 0; run < 2; run++) {
			MainActivity activity = start();
			if (run == 1) {
				assertTrue(cache().keySet().contains(picture));
			}
			// Opens the feed into the album grid.
			SystemManager.getInstance().getHistorySystem().go(activity, url, "Mine", R.id.albumview);
			AbsListView grid = (AbsListView) activity.findViewById(R.id.albumview);
			assertTrue("run " + run, TestSupport.waitFor(() -> grid.getChildCount() == 2
					&& grid.getChildAt(0).getVisibility() == View.VISIBLE && grid.getChildAt(1).getVisibility() == View.VISIBLE));
			File store = store(activity);
			// The store is read only after stop, which is when the test expects it to be written.
			// Its first decoded line must begin with the ImageCacheRef class name.
			stop();
			assertTrue(read(store).toString(), read(store).get(0).startsWith(ImageCacheRef.class.getName()));
			if (run == 0) {
				// the second run finds the server down
				own.stop();
				own = null;
			}
		}
	}

	@Test
	public void oddStoreIsDroppedAndTheCacheIsSavedAgain() throws Exception {
		TestSupport.server();
		// A first start sets up the storage path. The store is then overwritten with a single
		// entry whose last value is empty.
		File store = store(start());
		stop();
		// an entry whose last value is empty: "url:<url>,result:"
		String picture = "http://127.0.0.1:8088/images/7.png";
		Base64.Encoder b64 = Base64.getEncoder();
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(store))) {
			out.write((b64.encodeToString(ImageCacheRef.class.getName().getBytes()) + "|" + b64.encodeToString("url".getBytes()) + ":"
					+ b64.encodeToString(picture.getBytes()) + "," + b64.encodeToString("result".getBytes()) + ":\n").getBytes());
		}

		start();
		// On the next start the odd store is deleted and its picture is not loaded.
		assertFalse(store.exists());
		assertFalse(cache().keySet().contains(picture));
		stop();
		// Stopping writes the store again, now from the home feed's pictures.
		assertTrue(read(store).toString(), read(store).toString().contains("http://127.0.0.1:8088/images/1.png"));
	}

	@Test
	public void expiredPicturesLeaveWithTheirFilesUnlessTheAppIsPaused() throws Exception {
		TestSupport.server();
		Context context = start();
		ImageCache cache = cache();
		String url = "http://127.0.0.1:8088/images/7.png";
		// get with a callback starts the load; get(url) then returns the entry's ref.
		cache.get(url, new ThumbnailLoadCallBack(context));
		ImageCacheRef ref = cache.get(url);
		assertTrue(TestSupport.waitFor(() -> ref.isDataLoaded(context)));
		assertTrue(ref.getFile(context).exists() && ref.getThumbnailFile(context).exists());

		// A 20 ms reap cycle. While the app is paused, an expired entry stays even after 200 ms;
		// after resume the reaper removes it and deletes both its files.
		cache.setReapCycle(20);
		app.pause();
		cache.put(url, ref, 1);
		Thread.sleep(200);
		assertTrue(cache.keySet().contains(url));
		app.resume();
		assertTrue(TestSupport.waitFor(() -> !cache.keySet().contains(url)));
		assertFalse(ref.getFile(context).exists() || ref.getThumbnailFile(context).exists() || ref.isDataLoaded(context));
	}

	/** An entry that notes each removal in the log, sized in bytes by its key's length. */
	static final class Entry implements ICacheable<String> {
		/**
		 * The log is shared with the test, so removal order can be checked as a single string.
		 */
		final String key;
		final List<String> log;

		Entry(String key, List<String> log) {
			this.key = key;
			this.log = log;
		}

		public String getKey() {
			return key;
		}

		public boolean onRemove(Context context, boolean force) {
			// force marks a removal by expiry or limit as "expired"; any other removal is
			// "dropped".
			log.add(key + (force ? " expired" : " dropped"));
			return true;
		}

		public long getSizeInBytes(Context context) {
			// Size is the key length, so "a" counts 1 byte and "dd" counts 2.
			return key.length();
		}

		public boolean onPut(Context context, String cacheKey) {
			return true;
		}

		public boolean onGet(Context context) {
			return true;
		}
	}

	@Test
	public void limitsRemoveTheOldestAndAZeroTTLNeverExpires() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<String> log = new ArrayList<String>();
		TTLCache<String, Entry> cache = new TTLCache<String, Entry>(context, 1, 3);
		// The factory builds entries for keys fetched but absent, which is how get("bb") adds bb.
		cache.setObjectFactory(key -> new Entry(key, log));
		cache.init(context);
		cache.put("a", new Entry("a", log), 0);
		cache.get("bb");
		cache.put("cc", new Entry("cc", log), 5);
		cache.put("dd", new Entry("dd", log), 0);
		// After four keys only three are kept. The oldest, a, goes with force set.
		assertEquals("[bb, cc, dd]", cache.keySet().toString());
		assertEquals("[a expired]", log.toString());
		cache.setReapCycle(10);
		Thread.sleep(200);
		// cc has a TTL of 5 and is reaped within 200 ms. bb and dd, with no expiry, stay.
		assertEquals("[bb, dd]", cache.keySet().toString());

		// With a 4-byte cap, bb (2) + dd (2) + e (1) = 5 is over the cap, so the oldest, bb,
		// leaves. dd + e = 3.
		cache.setMaxCapacityBytes(4);
		cache.put("e", new Entry("e", log));
		assertEquals("[dd, e]", cache.keySet().toString());
		cache.clear();
		// clear removes dd and e without force.
		assertEquals("[a expired, cc expired, bb expired, dd dropped, e dropped]", log.toString());
		cache.destroy(context);
	}
}
