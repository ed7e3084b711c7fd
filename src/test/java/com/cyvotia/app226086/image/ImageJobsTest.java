/*
 * Drives MainActivity and AlbumImageActivity under Robolectric and checks how pictures from feeds
 * end up in list rows, album cells and the full-screen view. The static helpers build test data at
 * run time: picture encodes a blank image, feed wraps picture URLs in RSS items, and put writes
 * either of them into the folder of a server made by ownServer and returns its URL. Tests that
 * need their own pictures keep that server in the own field. tearDown stops it and the activity
 * after each test, whichever of the two was set.
 */
package com.cyvotia.app226086.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.TestSupport;
import com.cyvotia.app226086.activity.AlbumImageActivity;
import com.cyvotia.app226086.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Thumbnails in feed rows and the album, and the full-screen image, from the stub server and from
 * a server of the test's own (feeds and pictures written at run time).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {
	private ActivityController<MainActivity> app;
	private StubServer own;

	@Before
	public void setUp() {
		TestSupport.afterEarlierTasks();
	}

	@After
	public void tearDown() {
		if (app != null) {
			// Runs the rest of the lifecycle so the activity does not outlive its test.
			app.pause().stop().destroy();
		}
		if (own != null) {
			own.stop();
		}
	}

	/** A picture of the given size in the given ImageIO format. */
	public static byte[] picture(int width, int height, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image is all black, so pictures differ only in width, height and
		// format. ImageIO.write returns false instead of throwing when no writer knows the format,
		// which leaves the array empty.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
		return out.toByteArray();
	}

	/** Starts a stub server on a free port over a new folder; write its files with put. */
	public static StubServer ownServer() throws IOException {
		File dir = Files.createTempDirectory("own-server").toFile();
		// Port 0 lets the system choose a free port, and getPort then reports the chosen one. The
		// uploads folder sits inside dir, so put can find dir again as its parent.
		return StubServer.start(0, dir, new File(dir, "uploads"));
	}

	public static String put(StubServer server, String path, byte[] data) throws IOException {
		// Resolves path against dir, the uploads folder's parent, so a.png lands at dir/a.png and
		// the returned URL ends in /a.png.
		File file = new File(server.getUploadDir().getParentFile(), path);
		// Makes any folders named in path, such as feeds in feeds/x.xml.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return "http://127.0.0.1:" + server.getPort() + "/" + path;
	}

	/** An RSS feed with one entry per picture, newest first; tag is media:thumbnail or media:content. */
	public static String feed(String tag, String... pictures) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\""
				+ " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Mine</title><link>http://127.0.0.1/</link>"
				+ "<description>own feed</description>");
		for (int i = 0; i < pictures.length; i++) {
			// Each item's guid and link are the picture URL plus #e. Its day is 20 - i, so picture
			// 0 is dated 20 Nov and each later one is a day older.
			s.append("<item><guid>" + pictures[i] + "#e</guid><link>" + pictures[i] + "#e</link><title>Picture " + i
					+ "</title><description>d</description><pubDate>Wed, " + (20 - i) + " Nov 2024 12:00:00 GMT</pubDate>"
					+ "<media:" + tag + " url=\"" + pictures[i] + "\" medium=\"image\"/></item>");
		}
		return s.append("</channel></rss>").toString();
	}

	static boolean shown(View cell) {
		return cell.getVisibility() == View.VISIBLE;
	}

	static Bitmap bitmap(ImageView view) {
		// Throws ClassCastException if the view holds a drawable that is not a BitmapDrawable, and
		// NullPointerException if it holds no drawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Taps the cell and starts the activity that the tap asked for. */
	static ActivityController<AlbumImageActivity> tap(MainActivity activity, AbsListView grid, int position) {
		// The position doubles as child index and row id, which holds only while the grid shows
		// its cells from the top.
		grid.performItemClick(grid.getChildAt(position), position, position);
		// The click only records an intent on the shadow; building AlbumImageActivity from that
		// intent and running setup is what shows the full image.
		return Robolectric.buildActivity(AlbumImageActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
	}

	@Test
	public void feedRowsShowTheirThumbnailOnceDownloaded() throws Exception {
		TestSupport.server();
		app = Robolectric.buildActivity(MainActivity.class).setup();
		ListView feed = (ListView) app.get().findViewById(R.id.feedview);
		// Two rows with both icons visible means both thumbnails have downloaded.
		assertTrue(TestSupport.waitFor(() -> feed.getChildCount() > 1
				&& shown(feed.getChildAt(0).findViewById(R.id.entryIcon)) && shown(feed.getChildAt(1).findViewById(R.id.entryIcon))));
		// the 64x64 picture as a thumbnail of image.thumbnail.width x height
		assertEquals(100, bitmap((ImageView) feed.getChildAt(0).findViewById(R.id.entryIcon)).getWidth());
	}

	@Test
	public void picturesWhoseWidthPlusHeightIsUnder100StayHidden() throws Exception {
		TestSupport.server();
		own = ownServer();
		// Picture a is 50x49 (sum 99) and b is 50x50 (sum 100), so only b reaches 100. Because a
		// carries the newer date, it is row 0.
		String url = put(own, "small.xml", feed("thumbnail", put(own, "a.png", picture(50, 49, "png")),
				put(own, "b.png", picture(50, 50, "png"))).getBytes());
		app = Robolectric.buildActivity(MainActivity.class).setup();
		// Opens the test's own feed in the feed view in place of the starting feed.
		SystemManager.getInstance().getHistorySystem().go(app.get(), url, "Mine", R.id.feedview);
		ListView feed = (ListView) app.get().findViewById(R.id.feedview);
		// pictures load one after the other, so the first has loaded once the second shows
		assertTrue(TestSupport.waitFor(() -> feed.getCount() == 2 && feed.getChildCount() == 2
				&& shown(feed.getChildAt(1).findViewById(R.id.entryIcon))));
		assertEquals(View.GONE, feed.getChildAt(0).findViewById(R.id.entryIcon).getVisibility());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void albumShowsThumbnailsSizedByDensityAndOpensTheFullImage() throws Exception {
		TestSupport.server();
		app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = app.get();
		ListView sections = (ListView) activity.findViewById(R.id.section_list);
		// The test takes the second section to be the album and clicks it so that the album grid
		// shows.
		sections.performItemClick(sections.getChildAt(1), 1, 1);
		AbsListView grid = (AbsListView) activity.findViewById(R.id.albumview);
		assertTrue(TestSupport.waitFor(() -> grid.isShown() && grid.getChildCount() == 3
				&& shown(grid.getChildAt(0)) && shown(grid.getChildAt(1)) && shown(grid.getChildAt(2))));
		// image.thumbnail.width 100 at density 1.5
		assertEquals(150, grid.getChildAt(0).getLayoutParams().width);

		ActivityController<AlbumImageActivity> full = tap(activity, grid, 0);
		ViewFlipper flipper = (ViewFlipper) full.get().findViewById(R.id.album_content_flipper);
		// Child 1 of the flipper is the image; the test waits because the full picture downloads
		// in the background.
		assertTrue(TestSupport.waitFor(() -> flipper.getDisplayedChild() == 1));
		// 320 is the stored picture's own width, unlike the thumbnail's.
		assertEquals(320, bitmap((ImageView) full.get().findViewById(R.id.album_image)).getWidth());
		assertEquals("Sunset over the bay", ((TextView) full.get().findViewById(R.id.album_caption)).getText().toString());
		full.pause().stop().destroy();
	}

	@Test
	public void brokenAlbumPicturesStayHiddenAndShowTheErrorFullScreen() throws Exception {
		// Robolectric otherwise makes a 100x100 bitmap of any bytes; a device decodes none
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		TestSupport.server();
		own = ownServer();
		// Five entries: three real pictures in two formats and both orientations, a URL with no
		// file written behind it, and a file whose bytes are text.
		String url = put(own, "album.xml", feed("content", put(own, "a.png", picture(320, 240, "png")),
				put(own, "b.jpg", picture(320, 240, "jpg")), put(own, "c.png", picture(240, 320, "png")),
				"http://127.0.0.1:" + own.getPort() + "/missing.png", put(own, "text.png", "not a picture".getBytes())).getBytes());
		app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = app.get();
		SystemManager.getInstance().getHistorySystem().go(activity, url, "Mine", R.id.albumview);
		AbsListView grid = (AbsListView) activity.findViewById(R.id.albumview);
		// Waits only on the three good cells; the two broken ones are checked once the good ones
		// show.
		assertTrue(TestSupport.waitFor(() -> grid.getCount() == 5 && grid.getChildCount() == 5
				&& shown(grid.getChildAt(0)) && shown(grid.getChildAt(1)) && shown(grid.getChildAt(2))));
		assertTrue(!shown(grid.getChildAt(3)) && !shown(grid.getChildAt(4)));

		for (int position : new int[] {3, 4}) {
			ActivityController<AlbumImageActivity> full = tap(activity, grid, position);
			ViewFlipper flipper = (ViewFlipper) full.get().findViewById(R.id.album_content_flipper);
			// Child 2 shows for both the missing file and the undecodable bytes.
			assertTrue("position " + position, TestSupport.waitFor(() -> flipper.getDisplayedChild() == 2));
			full.pause().stop().destroy();
		}
	}
}
