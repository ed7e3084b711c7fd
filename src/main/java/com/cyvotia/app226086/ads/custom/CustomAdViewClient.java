/*
 * A WebViewClient that sends every navigation out to an external viewer. It turns the first
 * page-finished or load-error event into a single success or failure call on the
 * IAdUpdateCallback.
 */
package com.cyvotia.app226086.ads.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotia.app226086.ads.IAdUpdateCallback;

public class CustomAdViewClient extends WebViewClient {
	
	private final IAdUpdateCallback callback;
	private final Context activityContext;
	
	/**
	 * Set by whichever event arrives first, so later page loads or errors on this client report
	 * nothing. The callback must be non-null.
	 */
	boolean isBasicDataLoaded = false;
	
	public CustomAdViewClient(IAdUpdateCallback callback, Context activityContext){
		this.callback = callback;
		this.activityContext = activityContext;
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the link itself; an ACTION_VIEW intent for
        // the URL is started from the given context instead.
        Intent intentToPass = new Intent(Intent.ACTION_VIEW, Uri.parse(url));       
        activityContext.startActivity(intentToPass);
        return true;
    }
	
	public void onPageFinished(final WebView view, final String url) {
		if(!isBasicDataLoaded){
			isBasicDataLoaded = true;
			callback.onAdUpdateSucceeded();
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		if(!isBasicDataLoaded){
			isBasicDataLoaded = true;
			callback.onAdUpdateFailed(errorCode, description);
		}
	}
}
