/*
 * Parses feed dates in RSS or ISO 8601 form by trying several shared parsers in turn, and holds
 * shared formatters for showing entry dates.
 */
package com.cyvotia.app226086.util;

import com.cyvotia.app226086.error.ErrorHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils{
	public static final DateFormat FEED_ENTRY_PARSER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
	public static final DateFormat FEED_ENTRY_PARSER_ALT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm zzz", Locale.ENGLISH);
	public static final DateFormat FEED_ENTRY_FORMATTER = new SimpleDateFormat("dd MMM yyyy h:mm a");
	public static final DateFormat FEED_ENTRY_TITLE_TIME_FORMATTER = new SimpleDateFormat("h:mm a");
	public static final DateFormat FEED_ENTRY_TITLE_DATE_FORMATTER = new SimpleDateFormat("MM/dd h:mm a");
	
	public static final DateFormat ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
	
	public static Date parseISO8601(String s) throws ParseException {
		// Rewrites the zone so the z pattern accepts it: "2010-05-03T10:15:30.000Z" becomes
		// "...000GMT-00:00", and "...000+02:00" keeps its last six characters, giving
		// "...000GMT+02:00"; input shorter than six characters throws
		// StringIndexOutOfBoundsException.
		s = s.endsWith("Z")
                ? s.substring(0, s.length() - 1) + "GMT-00:00"
                : s.substring(0, s.length() - 6) + "GMT" + s.substring(s.length() - 6, s.length());		
		return ISO8601.parse(s);
	}
	
	/**
	 * Tries the RSS form with seconds, then ISO 8601, then the RSS form without seconds; returns
	 * null when all fail.
	 */
	public static Date parseRSSDate(String rssDate){
		Date pubDate = null;
		
		try{
			pubDate = FEED_ENTRY_PARSER.parse(rssDate);
		}
		catch(Exception ex){
			try{
				pubDate = parseISO8601(rssDate);
			}
			catch(Exception e){
				try{
					pubDate = FEED_ENTRY_PARSER_ALT.parse(rssDate);
				}
				catch(ParseException parseError){
					// The warning carries the raw string and the exception from the first parser.
					ErrorHandler.handleWarning(rssDate, ex);
				}
			}
		}
		
		return pubDate;
	}
}
