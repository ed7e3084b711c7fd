/*
 * Parses an RSS 2.0, RSS 1.0 or Atom document with a namespace-aware SAX parser into a Feed. The
 * URL overloads open a stream, delegate to read(url, stream) and close the stream afterwards.
 * Handler builds the feed as elements open and close: it tracks the path of open element names,
 * buffers their text and writes the markup nested in description and content elements back into
 * that text. It collects each entry's candidate fields in its own fields until the entry closes;
 * endEntity then picks the url, content, summary and date by fallback order and adds the entity.
 * The feed's date is resolved only at endDocument.
 */
package com.cyvotia.app226086.feed.reader;

import android.text.Html;

import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.feed.FeedReader;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.feed.components.Feed;
import com.cyvotia.app226086.util.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads RSS 2.0, RSS 1.0 (RDF) and Atom feeds, with the content, Dublin Core, Media RSS, W3C geo
 * and GeoRSS extensions, into a Feed and its entries.
 */
public class CyvoTiaFeedReader extends FeedReader
{
	/**
	 * Elements in no namespace, the RSS 1.0 namespace or either Atom namespace are matched by
	 * local name alone (see isCore); names in the other namespaces are compared as "{" + ns + "}"
	 * + local strings built from these constants.
	 */
	private static final String RSS1_NS = "http://purl.org/rss/1.0/";
	private static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	private static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	private static final String ATOM03_NS = "http://purl.org/atom/ns#";
	private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
	private static final String DC_NS = "http://purl.org/dc/elements/1.1/";
	private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
	private static final String GEO_NS = "http://www.w3.org/2003/01/geo/wgs84_pos#";
	private static final String GEORSS_NS = "http://www.georss.org/georss";

	@Override
	public Feed read(String url) throws ParserConfigurationException, SAXException, IOException, URISyntaxException
	{
		return read(new URI(url));
	}

	@Override
	public Feed read(URI uri) throws ParserConfigurationException, SAXException, IOException
	{
		InputStream in = uri.toURL().openStream();
		// The finally block closes the stream even when parsing throws.
		try
		{
			return read(uri.toString(), in);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * @param url The address the feed was read from; it becomes the feed's url
	 * @throws SAXException When the stream is not well-formed XML or not a feed
	 */
	@Override
	public Feed read(String url, InputStream stream) throws ParserConfigurationException, SAXException, IOException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The parser fills in uri and localName only when it is namespace aware; isAtom, isCore
		// and every {ns}local name depend on them.
		factory.setNamespaceAware(true);
		Handler handler = new Handler(url);
		factory.newSAXParser().parse(new InputSource(stream), handler);
		// The feed is complete here, because endDocument, which sets its date, runs before parse
		// returns.
		return handler.feed;
	}

	private static final class Handler extends DefaultHandler
	{
		private final Feed feed = new Feed();
		/**
		 * Only the root element is checked against the three feed formats.
		 */
		private boolean started = false;
		/**
		 * Names of the open elements: the local name for RSS and Atom elements, {ns}local for
		 * the others.
		 */
		private final List<String> path = new ArrayList<String>();
		/**
		 * Cleared whenever a plain element opens or closes, so the value read at a close holds
		 * only the text since the last child element closed.
		 */
		private StringBuilder text = new StringBuilder();

		/**
		 * Depth inside an element whose text is kept as markup (descriptions and contents);
		 * 0 outside one.
		 */
		private int markupDepth = 0;
		/**
		 * True inside an Atom element of type xhtml, where even its direct text must be escaped
		 * because that text is XML markup being re-serialized.
		 */
		private boolean markupIsXhtml = false;
		/**
		 * The Atom type attribute of the last rich element; atomHtml and atomText read it when
		 * that element closes.
		 */
		private String textType;

		private String feedDate;
		private String feedUpdated;

		private Entity entity;
		/**
		 * Size of path just after the entry element was pushed; a close that leaves path shorter
		 * than this is the entry's own close.
		 */
		private int entityDepth;
		/**
		 * Nesting depth inside an Atom source element, whose title, link and id describe the
		 * origin feed and must not overwrite the entry's.
		 */
		private int sourceDepth = 0;
		/**
		 * Candidates for the current entry, reset by startEntity and combined by endEntity.
		 */
		private String guid;
		private String about;
		private String description;
		private String encoded;
		private String atomContent;
		private String atomSummary;
		private String pubDate;
		private String updated;

		Handler(String url)
		{
			feed.setUrl(url);
			feed.setEntries(new LinkedList<Entity>());
		}

		@Override
		public InputSource resolveEntity(String publicId, String systemId)
		{
			// DTDs named by old feeds are not fetched
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// A null namespace is treated as no namespace.
			String ns = uri == null ? "" : uri;
			if (!started)
			{
				started = true;
				// RSS and RDF roots are accepted in any namespace, but a feed root only in an Atom
				// namespace; an HTML page's html root, for example, throws here.
				if (!("rss".equals(localName) || "RDF".equals(localName) || ("feed".equals(localName) && isAtom(ns))))
				{
					throw new SAXException("Not an RSS, RDF or Atom feed: <" + qName + ">");
				}
			}

			// Nested tags inside a rich element are written back into text with their attribute
			// values escaped; they are never pushed onto path, so endElement must not pop for them
			// either.
			if (markupDepth > 0)
			{
				markupDepth++;
				text.append('<').append(tagName(localName, qName));
				for (int i = 0; i < attributes.getLength(); i++)
				{
					text.append(' ').append(tagName(attributes.getLocalName(i), attributes.getQName(i))).append("=\"").append(escape(attributes.getValue(i))).append('"');
				}
				text.append('>');
				return;
			}

			// For example, dc:creator becomes "{" + DC_NS + "}creator", while an Atom title stays
			// "title".
			String name = isCore(ns) ? localName : "{" + ns + "}" + localName;
			// The parent is read before this element is pushed.
			String parent = path.isEmpty() ? "" : path.get(path.size() - 1);
			path.add(name);
			text.setLength(0);

			// Inside an Atom source element, only the depth is counted.
			if (sourceDepth > 0)
			{
				sourceDepth++;
				return;
			}

			if (entity == null)
			{
				// Because name is a bare local name only for core namespaces, item matches RSS 2.0
				// and RSS 1.0 items and entry matches only Atom entries.
				if (("item".equals(name) && !isAtom(ns)) || ("entry".equals(name) && isAtom(ns)))
				{
					startEntity(attributes);
				}
				else if ("link".equals(name) && isAtom(ns) && isFeedLevel(parent) && isAlternate(attributes))
				{
					// The first alternate link at feed level wins; an RSS channel link is taken at
					// its close only if none was set here.
					if (feed.getBaseUrl() == null) feed.setBaseUrl(attr(attributes, "href"));
				}
			}
			else if ("source".equals(name) && isAtom(ns))
			{
				sourceDepth = 1;
				return;
			}
			else if ("link".equals(name) && isAtom(ns))
			{
				// A link without rel counts as alternate, and only the entity's first alternate
				// link is kept.
				String rel = attr(attributes, "rel");
				if (isAlternate(attributes))
				{
					if (entity.getLink() == null) entity.setLink(attr(attributes, "href"));
				}
				else if ("enclosure".equals(rel))
				{
					addMedia(attr(attributes, "href"), attr(attributes, "type"), null);
				}
			}
			else if ("enclosure".equals(name))
			{
				addMedia(attr(attributes, "url"), attr(attributes, "type"), null);
			}
			else if ("category".equals(name) && isAtom(ns))
			{
				String label = attr(attributes, "label");
				// The human-readable label is preferred over the term.
				setCategory(label != null ? label : attr(attributes, "term"));
			}
			else if (("{" + MEDIA_NS + "}content").equals(name))
			{
				addMedia(attr(attributes, "url"), attr(attributes, "type"), attr(attributes, "medium"));
			}
			else if (("{" + MEDIA_NS + "}thumbnail").equals(name))
			{
				if (entity.getThumbnailUrl() == null) entity.setThumbnailUrl(attr(attributes, "url"));
			}

			// Rich elements have their text kept as markup: markupDepth 1 marks the element
			// itself, and each nested tag adds 1.
			boolean rich = ("description".equals(name) && !isAtom(ns))
					|| ("{" + CONTENT_NS + "}encoded").equals(name)
					|| (isAtom(ns) && ("content".equals(name) || "summary".equals(name) || "title".equals(name)));
			if (rich)
			{
				markupDepth = 1;
				// Only Atom elements carry a text type; RSS descriptions and content:encoded hold
				// HTML that the XML parser has already unescaped.
				textType = isAtom(ns) ? attr(attributes, "type") : null;
				markupIsXhtml = "xhtml".equals(textType);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
		{
			// Direct text of an RSS description is appended raw, so an escaped "&lt;b&gt;" arrives
			// as the tag <b>; text inside re-serialized tags is escaped, so "a &amp; b" in an
			// xhtml div stays "a &amp; b".
			if (markupDepth > 1 || markupIsXhtml)
			{
				text.append(escape(new String(ch, start, length)));
			}
			else
			{
				text.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			// Closes a nested markup tag; path is untouched.
			if (markupDepth > 1)
			{
				markupDepth--;
				text.append("</").append(tagName(localName, qName)).append('>');
				return;
			}
			// Here the rich element itself, or a plain element, closes, so later text is no longer
			// escaped.
			markupDepth = 0;
			markupIsXhtml = false;

			String name = path.remove(path.size() - 1);
			String parent = path.isEmpty() ? "" : path.get(path.size() - 1);
			boolean atom = isAtom(uri == null ? "" : uri);
			String value = text.toString();
			text.setLength(0);

			// Also skips the source element's own close, which brings the depth back to 0.
			if (sourceDepth > 0)
			{
				sourceDepth--;
				return;
			}

			if (entity != null)
			{
				// For example, in rss/channel/item entityDepth is 3: closing an item's title
				// leaves path at 3, so the field is read, while closing the item leaves 2 and ends
				// the entry.
				if (path.size() < entityDepth)
				{
					endEntity();
				}
				else
				{
					readEntityField(name, parent, atom, value);
				}
			}
			else if (isFeedLevel(parent))
			{
				readFeedField(name, atom, value);
			}
		}

		@Override
		public void endDocument()
		{
			// A pubDate or dc:date is preferred over lastBuildDate or Atom updated; both arrive in
			// any order, so the choice waits for the end.
			Date date = parseDate(feedDate != null ? feedDate : feedUpdated);
			feed.setPublicationDate(date);
		}

		private void readFeedField(String name, boolean atom, String value)
		{
			String trimmed = value.trim();
			if ("title".equals(name))
			{
				feed.setTitle(atom ? atomText(value) : trimmed);
			}
			else if ("link".equals(name) && !atom)
			{
				if (feed.getBaseUrl() == null && trimmed.length() > 0) feed.setBaseUrl(trimmed);
			}
			else if ("pubDate".equals(name) || ("{" + DC_NS + "}date").equals(name))
			{
				feedDate = trimmed;
			}
			else if ("lastBuildDate".equals(name) || ("updated".equals(name) && atom) || ("modified".equals(name) && atom))
			{
				feedUpdated = trimmed;
			}
		}

		private void readEntityField(String name, String parent, boolean atom, String value)
		{
			String trimmed = value.trim();
			// Blank values are ignored, so an empty element never overwrites an earlier value of
			// an entity field.
			if (trimmed.length() == 0)
			{
				return;
			}
			// Titles, links and Atom ids count only as children of the item or entry itself.
			boolean direct = "item".equals(parent) || "entry".equals(parent);

			if ("title".equals(name) && direct)
			{
				entity.setTitle(atom ? atomText(value) : trimmed);
			}
			else if ("link".equals(name) && !atom && direct)
			{
				// The RSS link overwrites any earlier one, unlike the Atom link, which keeps the
				// first.
				entity.setLink(trimmed);
			}
			else if ("guid".equals(name) || ("id".equals(name) && atom && direct))
			{
				// An RSS guid counts at any depth; the last guid or id read wins.
				guid = trimmed;
			}
			else if ("description".equals(name) && !atom)
			{
				// Kept untrimmed as markup for endEntity.
				description = value;
			}
			else if ("content".equals(name) && atom)
			{
				atomContent = atomHtml(value);
			}
			else if ("summary".equals(name) && atom)
			{
				atomSummary = atomHtml(value);
			}
			else if ("author".equals(name) && !atom)
			{
				// The author is the first non-empty one among RSS author, Atom author name and
				// dc:creator.
				setAuthor(trimmed);
			}
			else if ("name".equals(name) && "author".equals(parent))
			{
				setAuthor(trimmed);
			}
			else if (("{" + DC_NS + "}creator").equals(name))
			{
				setAuthor(trimmed);
			}
			else if (("category".equals(name) && !atom) || ("{" + DC_NS + "}subject").equals(name))
			{
				setCategory(trimmed);
			}
			else if ("pubDate".equals(name) || ("published".equals(name) && atom) || ("issued".equals(name) && atom) || ("{" + DC_NS + "}date").equals(name))
			{
				// The first publication date is kept, while the last update date wins.
				if (pubDate == null) pubDate = trimmed;
			}
			else if (("updated".equals(name) || "modified".equals(name)) && atom)
			{
				updated = trimmed;
			}
			else if (("{" + CONTENT_NS + "}encoded").equals(name))
			{
				encoded = value;
			}
			else if (("{" + GEO_NS + "}lat").equals(name))
			{
				entity.setGeoPointLat(trimmed);
			}
			else if (("{" + GEO_NS + "}long").equals(name))
			{
				entity.setGeoPointLong(trimmed);
			}
			else if (("{" + GEORSS_NS + "}point").equals(name))
			{
				// Latitude and longitude are split on spaces or commas: "45.25 -71.5" gives lat
				// 45.25 and long -71.5; any other count of parts is ignored.
				String[] point = trimmed.split("[\\s,]+");
				if (point.length == 2)
				{
					entity.setGeoPointLat(point[0]);
					entity.setGeoPointLong(point[1]);
				}
			}
		}

		private void startEntity(Attributes attributes)
		{
			entity = new Entity();
			entityDepth = path.size();
			// RSS 1.0 items name their URL in rdf:about.
			about = attributes.getValue(RDF_NS, "about");
			// Resets every candidate so that values from the previous entry do not leak into this
			// one.
			guid = null;
			description = null;
			encoded = null;
			atomContent = null;
			atomSummary = null;
			pubDate = null;
			updated = null;
		}

		private void endEntity()
		{
			// The entity URL is the guid or Atom id, else rdf:about, else the link.
			String url = guid != null ? guid : about != null ? about : entity.getLink();
			entity.setUrl(url);

			// The content comes from content:encoded, else Atom content, else the description or
			// summary, else ""; the summary is the plain text of the description or summary, else
			// of the content, and null when all are absent.
			String html = description != null ? description : atomSummary;
			String content = encoded != null ? encoded : atomContent != null ? atomContent : html;
			entity.setContent(content != null ? content : "");
			String summary = plainText(html != null ? html : content);
			entity.setSummary(summary);

			// The publication date falls back to the update date; an unparsable date gives null.
			entity.setPubdate(parseDate(pubDate != null ? pubDate : updated));
			// A W3C point is kept only with both its latitude and its longitude, as a GeoRSS one is
			if (entity.getGeoPointLat() == null || entity.getGeoPointLong() == null)
			{
				entity.setGeoPointLat(null);
				entity.setGeoPointLong(null);
			}
			feed.addItem(entity);
			// Returning to null puts startElement and endElement back in feed-level mode.
			entity = null;
		}

		/**
		 * Files an enclosure or media object by its medium, else its MIME type, else its file
		 * extension; the first of each kind is kept.
		 */
		private void addMedia(String url, String type, String medium)
		{
			if (url == null || url.trim().length() == 0) return;
			url = url.trim();
			String kind = medium;
			// The kind is the major MIME type only when there is text before the slash, for
			// example "audio" from "audio/mpeg"; kinds other than image, audio and video are
			// ignored.
			if (kind == null && type != null && type.indexOf('/') > 0)
			{
				kind = type.substring(0, type.indexOf('/'));
			}
			if (kind == null)
			{
				kind = kindOfExtension(url);
			}
			kind = kind == null ? "" : kind.toLowerCase(Locale.ENGLISH);

			if ("image".equals(kind))
			{
				if (entity.getImageUrl() == null) entity.setImageUrl(url);
			}
			else if ("audio".equals(kind))
			{
				if (entity.getPlayableAudioUrl() == null)
				{
					entity.setPlayableAudioUrl(url);
					// The media type is set only together with the first playable URL.
					setMediaType(type, kind);
				}
			}
			else if ("video".equals(kind))
			{
				if (entity.getPlayableVideoUrl() == null)
				{
					entity.setPlayableVideoUrl(url);
					setMediaType(type, kind);
				}
			}
		}

		private void setMediaType(String type, String kind)
		{
			if (entity.getPlayableMediaType() == null)
			{
				// The MIME type if given, else the kind itself, such as "video".
				entity.setPlayableMediaType(type != null ? type : kind);
			}
		}

		private void setAuthor(String author)
		{
			if (entity.getAuthorName() == null && author.length() > 0) entity.setAuthorName(author);
		}

		private void setCategory(String category)
		{
			if (entity.getCategory() == null && category != null && category.trim().length() > 0)
			{
				entity.setCategory(category.trim());
			}
		}

		/**
		 * Atom text constructs as HTML: text is escaped, html and xhtml are kept.
		 */
		private String atomHtml(String value)
		{
			// Plain text is escaped so that it reads literally as HTML; html and the re-serialized
			// xhtml are kept as markup.
			return textType == null || "text".equals(textType) ? escape(value.trim()) : value.trim();
		}

		/**
		 * Atom text constructs as plain text.
		 */
		private String atomText(String value)
		{
			return textType == null || "text".equals(textType) ? value.trim() : plainText(value);
		}

		private boolean isFeedLevel(String parent)
		{
			return "channel".equals(parent) || "feed".equals(parent);
		}
	}

	private static boolean isAtom(String ns)
	{
		// Atom 1.0 and Atom 0.3 are treated alike.
		return ATOM_NS.equals(ns) || ATOM03_NS.equals(ns);
	}

	private static boolean isCore(String ns)
	{
		// The empty namespace is that of RSS 2.0.
		return ns.length() == 0 || RSS1_NS.equals(ns) || isAtom(ns);
	}

	private static boolean isAlternate(Attributes attributes)
	{
		String rel = attr(attributes, "rel");
		return rel == null || "alternate".equals(rel);
	}

	private static String attr(Attributes attributes, String name)
	{
		// The unprefixed attribute is tried first, then the attribute whose qualified name equals
		// name.
		String value = attributes.getValue("", name);
		return value != null ? value : attributes.getValue(name);
	}

	/**
	 * The name a nested tag is written back with: the qualified name when the parser gives one.
	 */
	private static String tagName(String localName, String qName)
	{
		return qName != null && qName.length() > 0 ? qName : localName;
	}

	private static String kindOfExtension(String url)
	{
		String path = url.toLowerCase(Locale.ENGLISH);
		// The query is dropped before the extension is matched: "/a/b.MP3?x=1" becomes "/a/b.mp3",
		// which gives audio.
		int end = path.indexOf('?');
		if (end >= 0) path = path.substring(0, end);
		if (path.matches(".*\\.(jpe?g|png|gif|bmp|webp)")) return "image";
		if (path.matches(".*\\.(mp3|m4a|aac|ogg|oga|wav)")) return "audio";
		if (path.matches(".*\\.(mp4|m4v|mov|3gp|webm)")) return "video";
		return null;
	}

	/**
	 * Group 1 holds the date and time to the second, group 2 an optional fraction and group 3 the
	 * zone.
	 */
	private static final Pattern RFC3339 = Pattern.compile("(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)(\\.\\d+)?(Z|[+-]\\d\\d:\\d\\d)");

	/**
	 * Parses with DateUtils.parseRSSDate; RFC 3339 dates first get the three fraction digits
	 * that its ISO 8601 form needs.
	 */
	private static Date parseDate(String value)
	{
		if (value == null || value.length() == 0) return null;
		Matcher m = RFC3339.matcher(value);
		if (m.matches())
		{
			String fraction = m.group(2) == null ? "" : m.group(2).substring(1);
			// The fraction is padded or cut to three digits: ".5" gives "500", ".123456" gives
			// "123" and none gives "000".
			fraction = (fraction + "000").substring(0, 3);
			value = m.group(1) + "." + fraction + m.group(3);
		}
		try
		{
			return DateUtils.parseRSSDate(value);
		}
		catch (RuntimeException e)
		{
			// An unparsable date is logged as a warning and left null instead of failing the whole
			// feed.
			ErrorHandler.handleWarning(value, e);
			return null;
		}
	}

	private static String escape(String s)
	{
		// & is replaced first so that the entities added afterwards are not escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The text of an HTML fragment, as the platform reads it, without the object replacement
	 * characters that stand for its pictures and with white space collapsed; null for null.
	 */
	static String plainText(String html)
	{
		if (html == null) return null;
		return Html.fromHtml(html).toString().replace('\uFFFC', ' ').replace('\u00A0', ' ').replaceAll("\\s+", " ").trim();
	}
}
