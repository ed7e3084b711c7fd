/*
 * Creates a JavaScript-enabled WebView and fills it with an AdUpon ad whose address comes from
 * AdUponUrlBuilder. createAdView must run first to produce the view that triggerAdUpdate later
 * loads. Each update rebuilds the URL and attaches a CustomAdViewClient when a callback is given.
 * It then picks script-tag or direct loading from the app config's AdUpon display type.
 */
package com.cyvotia.app226086.ads.adupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.ads.IAdUpdateCallback;
import com.cyvotia.app226086.ads.IAdViewFactory;
import com.cyvotia.app226086.ads.custom.CustomAdViewClient;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.WebViewFixer;
import com.socialize.util.StringUtils;

import java.security.InvalidParameterException;

public class AdUponAdViewFactory implements IAdViewFactory<Void, WebView> {
    
	private final AdUponUrlBuilder builder;
	/**
	 * Holds the URL from the most recent triggerAdUpdate; each call overwrites it, so one value is
	 * shared by every view this factory updates.
	 */
	String url = null;
    
    public AdUponAdViewFactory() {
        this.builder = new AdUponUrlBuilder();
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public WebView createAdView(Activity parentActivity, View parentView) {
        if (parentActivity == null) {
            throw new InvalidParameterException();
        }
        
        WebView adView = new WebView(parentActivity);
        WebViewFixer.fix(adView);
        
        WebSettings webSettings = adView.getSettings();
        // JavaScript is needed because the default JS display type delivers the ad through a
        // script tag.
        webSettings.setJavaScriptEnabled(true);
        
        return adView;
    }

    @Override
    public void triggerAdUpdate(WebView adView, IAdUpdateCallback callback) {
    	
    	url = builder.buildUrl(adView.getContext());
    	
        if (adView != null && url != null){
        	        	
        	if(LogSystem.getLogger().isDebugEnabled()){
        		LogSystem.getLogger().debug("Loading adupon url [" +  url + "]");
        	}
        	
        	// Without a callback no client is installed, so neither success nor failure is
        	// reported for this load.
        	if(callback != null){
        		WebViewClient client = new CustomAdViewClient(callback, adView.getContext());
        		adView.setWebViewClient(client);
        	}
        	
        	String adUponDisplayType = SystemManager.getInstance().getConfigSystem().getAppConfig().getAdUponDisplayType();
        	
        	// Null, empty or any-case "JS" selects script mode, matching the builder, which emits
        	// the "j/" segment under the same test. The URL then becomes the src of a script in a
        	// centered, margin-free HTML page loaded with an empty base URL. Any other value loads
        	// the "f/" URL directly.
        	if(StringUtils.isEmpty(adUponDisplayType) || adUponDisplayType.equalsIgnoreCase("JS")){
        		adView.loadDataWithBaseURL("", "<html><body style=\"margin:0px;padding:0px\"><div align=\"center\" style=\"margin:0px;padding:0px\"><script src=\"" + url + "\"></script></div></body></html>", "text/html", "utf-8", null);
        	}
        	else {
        		adView.loadUrl(url);
        	}
        }        
    }


    @Override
	public boolean isSupported() {
		return true;
	}
}
