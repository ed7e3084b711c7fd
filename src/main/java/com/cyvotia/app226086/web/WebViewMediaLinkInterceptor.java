/*
 * Sends each URL the WebView is asked to load to one of four handler callbacks, picked by its
 * scheme prefix; any URL not starting with the audio, video or map prefix goes to the link
 * handler.
 */
package com.cyvotia.app226086.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * special WebViewClient that applies handlers to Cyvotia media types
 * and passes everything else to the link handler
 *
 */
public class WebViewMediaLinkInterceptor extends WebViewClient {
	public static interface MediaLinkInterceptorHandler {
		public void handleUrl(String url);
	}
	
	private MediaLinkInterceptorHandler videoHandler;
	private MediaLinkInterceptorHandler audioHandler;
	private MediaLinkInterceptorHandler mapHandler;
	private MediaLinkInterceptorHandler linkHandler;
	
	public WebViewMediaLinkInterceptor(
			MediaLinkInterceptorHandler audioHandler, 
			MediaLinkInterceptorHandler videoHandler,
			MediaLinkInterceptorHandler mapHandler,
			MediaLinkInterceptorHandler linkHandler) {
		this.audioHandler = audioHandler;
		this.videoHandler = videoHandler;
		this.mapHandler = mapHandler;
		this.linkHandler = linkHandler;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String test = url.toLowerCase().trim();
		
		if(test.startsWith("playaudio://")) {
			audioHandler.handleUrl(url);
		}
		else if(test.startsWith("playvideo://")) {
			videoHandler.handleUrl(url);
		}
		else if(test.startsWith("showmap://")) {
			mapHandler.handleUrl(url);
		}
		else {
			linkHandler.handleUrl(url);
		}
    	     
    	// Returning true for every URL stops the WebView from loading any page itself.
    	return true;
	}

}
