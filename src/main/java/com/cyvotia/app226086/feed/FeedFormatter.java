/*
 * Builds an HTML fragment for one entry's detail view. It writes a style block, then optional
 * header paragraphs for title, author and publication date, then optional action links for audio,
 * video and map, and last the entry content. format reads the theme color from the global
 * SystemManager config and the button labels from the given context's resources.
 */
package com.cyvotia.app226086.feed;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.feed.components.Entity;
import com.cyvotia.app226086.util.DateUtils;
import com.cyvotia.app226086.util.StringUtils;

public class FeedFormatter {

	public FeedFormatter() 
	{
		
	}
	
	public String format(Context context, Entity entry)
	{
		StringBuilder sb = new StringBuilder();

		// All three header styles take the same theme color and differ only in font size.
		sb.append("<style>");
		sb.append("#cyvotia-header-title {font-size:16pt;color:");
		sb.append(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColorHTMLRGB());
		sb.append("}");
		
		sb.append("#cyvotia-header-author {font-size:12pt;color:");
		sb.append(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColorHTMLRGB());
		sb.append("}");
		
		sb.append("#cyvotia-header-date {font-size:10pt;color:");
		sb.append(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColorHTMLRGB());
		sb.append("}");
		
		sb.append("</style>");
		
		// Title and author are HTML-escaped before insertion; the date is written with the shared
		// FEED_ENTRY_FORMATTER.
		if (!StringUtils.isNull(entry.getTitle()))
		{
			sb.append("<p id='cyvotia-header-title'>");
			sb.append(TextUtils.htmlEncode(entry.getTitle()));
			sb.append("</p>");
		}
		
		if (!StringUtils.isNull(entry.getAuthorName()))
		{
			sb.append("<p id='cyvotia-header-author'>");
			sb.append(TextUtils.htmlEncode(entry.getAuthorName()));
			sb.append("</p>");
		}

		if (entry.getPubdate() != null)
		{
			sb.append("<p id='cyvotia-header-date'>");
			sb.append(DateUtils.FEED_ENTRY_FORMATTER.format(entry.getPubdate()));
			sb.append("</p>");
		}
		
		if (!StringUtils.isNull(entry.getPlayableAudioUrl()))
		{
			// The three action links differ only in their scheme (playaudio, playvideo, showmap);
			// the host part is fixed text.
			sb.append("<a href='playaudio://this-does-not-matter' id='cyvotia-media-audio' class='UIButton UIButton-audio'>");
			sb.append("<span>");
			sb.append(context.getString(R.string.button_audio));
			sb.append("</span>"); 
			sb.append("</a>");
		}

		if (!StringUtils.isNull(entry.getPlayableVideoUrl()))
		{
			sb.append("<a href='playvideo://this-does-not-matter' id='cyvotia-media-video' class='UIButton UIButton-video'>");
			sb.append("<span>");
			sb.append(context.getString(R.string.button_video));
			sb.append("</span>"); 
			sb.append("</a>");
		}

		// The map link appears whenever a latitude is set; longitude is not checked.
		if (!StringUtils.isNull(entry.getGeoPointLat()))
		{
			sb.append("<a href='showmap://this-does-not-matter' id='cyvotia-media-geo' class='UIButton UIButton-geo'>");
			sb.append("<span>");
			sb.append(context.getString(R.string.button_map));
			sb.append("</span>");
			sb.append("</a>");
		}
		
		// Collapse newlines into spaces
		String content = entry.getContent().replaceAll("\n", " ");

		// Add links to plain web urls and e-mail addresses
		Spanned sp = Html.fromHtml(content);
		// fromHtml followed by toString drops all markup. So when Linkify finds a url or address,
		// the appended content is plain text carrying only the new links; otherwise content keeps
		// its original markup.
		Spannable spannableString = new SpannableString(sp.toString());
		if (Linkify.addLinks(spannableString, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES))
		{
			// Something was linkified, use the linkified content
			content = Html.toHtml(spannableString);
		}
		sb.append(content);
		
		return sb.toString();
	}
}
