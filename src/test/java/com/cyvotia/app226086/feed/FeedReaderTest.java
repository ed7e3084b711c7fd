/*
 * Feeds CyvoTiaFeedReader small RSS 2.0, Atom and RSS 1.0 files from the test resources under
 * /feeds/. Each test checks the Feed and Entity fields the reader maps them to. read hands the
 * reader a source URL named after the file, together with the stream, and closes the stream
 * afterwards. Entries are looked at by position, so each test depends on the order of items in its
 * file.
 */
package com.cyvotia.app226086.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.feed.reader.CyvoTiaFeedReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Date;

/** The feed formats the reader takes, each read from a small file as the provider hands it on. */
@RunWith(RobolectricTestRunner.class)
public class FeedReaderTest {

	private Feed read(String name) throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/feeds/" + name)) {
			return new CyvoTiaFeedReader().read("http://127.0.0.1:8088/" + name, in);
		}
	}

	@Test
	public void rss2WithMediaEnclosuresAndGeo() throws Exception {
		Feed feed = read("rss2.xml");
		assertEquals("Weather desk", feed.getTitle());
		assertEquals("http://127.0.0.1:8088/weather/", feed.getBaseUrl());
		assertEquals(new Date(1733205600000L), feed.getPublicationDate());
		assertEquals(3, feed.getEntries().size());

		Entity e = feed.getEntries().get(0);
		// With a guid present, the entry's key is the guid, and the link is kept apart from it.
		assertEquals("weather-1", e.getUrl());
		assertEquals("http://127.0.0.1:8088/weather/1.html", e.getLink());
		assertEquals("Storm warning for the coast", e.getTitle());
		assertEquals("<p>The full report.</p>", e.getContent());
		// The summary holds the decoded ampersand, not the entity.
		assertEquals("Rain & wind until Friday", e.getSummary());
		assertEquals("desk@127.0.0.1 (Weather Desk)", e.getAuthorName());
		assertEquals("Weather", e.getCategory());
		assertEquals(new Date(1733205600000L), e.getPubdate());
		assertEquals("http://127.0.0.1:8088/images/5.png", e.getThumbnailUrl());
		assertEquals("http://127.0.0.1:8088/images/6.png", e.getImageUrl());
		// The audio enclosure gives both the playable URL and its media type. The video enclosure
		// fills the video URL.
		assertEquals("http://127.0.0.1:8088/media/clip.mp3", e.getPlayableAudioUrl());
		assertEquals("audio/mpeg", e.getPlayableMediaType());
		assertEquals("http://127.0.0.1:8088/media/clip.mp4", e.getPlayableVideoUrl());
		// Geo coordinates are kept as the strings found in the feed.
		assertEquals("38.7223", e.getGeoPointLat());
		assertEquals("-9.1393", e.getGeoPointLong());

		// no guid: the link is the key; the description is the content too
		Entity plain = feed.getEntries().get(1);
		assertEquals("http://127.0.0.1:8088/weather/2.html", plain.getUrl());
		assertEquals("Clear skies.", plain.getContent());
		assertNull(plain.getPubdate());

		// a picture leaves no mark in the summary; half a W3C point is no point
		Entity fog = feed.getEntries().get(2);
		assertEquals("Ferries wait.", fog.getSummary());
		assertNull(fog.getGeoPointLat());
		assertNull(fog.getGeoPointLong());
	}

	@Test
	public void atom() throws Exception {
		Feed feed = read("atom.xml");
		assertEquals("Harbour log", feed.getTitle());
		assertEquals("http://127.0.0.1:8088/harbour/", feed.getBaseUrl());

		Entity e = feed.getEntries().get(0);
		// The Atom id becomes the key and the alternate link becomes the link.
		assertEquals("tag:harbour,2024:1", e.getUrl());
		assertEquals("http://127.0.0.1:8088/harbour/1.html", e.getLink());
		assertEquals("Ferry back in service", e.getTitle());
		assertEquals("Eva Reis", e.getAuthorName());
		assertEquals("transport", e.getCategory());
		// The Atom timestamp keeps its fraction of a second.
		assertEquals(new Date(1733036400500L), e.getPubdate());
		assertEquals("http://127.0.0.1:8088/media/clip.mp3", e.getPlayableAudioUrl());
		assertEquals("Boats & times", e.getSummary());
		// Atom content stays HTML, with its markup kept.
		assertTrue(e.getContent(), e.getContent().contains("<p>Runs <em>hourly</em>.</p>"));
	}

	@Test
	public void rss1() throws Exception {
		Feed feed = read("rss1.xml");
		assertEquals("Library notes", feed.getTitle());
		assertEquals(new Date(1732788000000L), feed.getPublicationDate());
		assertEquals(1, feed.getEntries().size());

		Entity e = feed.getEntries().get(0);
		// The key and the link differ, and only the link carries a query.
		assertEquals("http://127.0.0.1:8088/library/1.html", e.getUrl());
		assertEquals("http://127.0.0.1:8088/library/1.html?from=rss", e.getLink());
		assertEquals("New opening hours", e.getTitle());
		assertEquals("Open until nine.", e.getSummary());
		assertEquals("Rui Costa", e.getAuthorName());
		assertEquals(new Date(1732788000000L), e.getPubdate());
	}
}
