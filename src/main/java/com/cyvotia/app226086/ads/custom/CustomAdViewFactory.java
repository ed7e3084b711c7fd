/*
 * Creates a JavaScript-enabled WebView and loads a bundled HTML asset as the ad. When a callback
 * is supplied, a CustomAdViewClient on the view reports the first finish or error of that load.
 */
package com.cyvotia.app226086.ads.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotia.app226086.ads.IAdUpdateCallback;
import com.cyvotia.app226086.ads.IAdViewFactory;
import com.cyvotia.app226086.util.WebViewFixer;

import java.security.InvalidParameterException;

public class CustomAdViewFactory implements IAdViewFactory<Object, WebView> {
	
	/**
	 * Points at a file in the app's assets folder, so the ad page itself is read from the
	 * installed package rather than a server.
	 */
	public static final String CUSTOM_AD_URL = "file:///android_asset/custom_ad_tag.html";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public WebView createAdView(Activity parentActivity, View parentView) {
        if (parentActivity == null) {
            throw new InvalidParameterException();
        }
        
        WebView adView = new WebView(parentActivity);
        WebViewFixer.fix(adView);
        
        WebSettings webSettings = adView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        return adView;
    }

	@Override
	public void triggerAdUpdate(WebView adView, IAdUpdateCallback callback) {
		
		// A null view fails fast with InvalidParameterException before any client or load is set
		// up.
		if(adView == null){
			throw new InvalidParameterException();
		}
		
		// The client must be set before loadUrl so that load's finish or error events reach it;
		// with no callback, nothing is reported.
		if(callback != null){
    		WebViewClient client = new CustomAdViewClient(callback, adView.getContext());
    		adView.setWebViewClient(client);
    	}
		
		adView.loadUrl(CUSTOM_AD_URL);
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
