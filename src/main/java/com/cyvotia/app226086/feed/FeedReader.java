/*
 * Declares how a feed source becomes a Feed: from a url string, a URI, or an already opened stream
 * with its url, each reporting parser, SAX and I/O failures as checked exceptions.
 */
package com.cyvotia.app226086.feed;

import com.cyvotia.app226086.feed.components.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class FeedReader 
{
	public abstract Feed read(String url) throws ParserConfigurationException, SAXException, IOException, URISyntaxException;
	public abstract Feed read(URI uri) throws ParserConfigurationException, SAXException, IOException;
	public abstract Feed read(String url, InputStream stream) throws ParserConfigurationException, SAXException, IOException;
}
