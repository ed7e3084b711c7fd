// Stand-in for PhoneGap's DroidGap, written from this app's callers: an Activity whose content is
// a WebView (made in onCreate) that loads what loadUrl is given. No native bridge is offered.
package com.phonegap;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DroidGap extends Activity {

	protected WebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		// Links in the page load in this view rather than in a browser.
		appView.setWebViewClient(new WebViewClient());
		setContentView(appView);
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}
}
