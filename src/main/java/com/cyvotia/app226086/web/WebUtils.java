package com.cyvotia.app226086.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebUtils {
	
	/**
	 * Try to handle an http or other link externally. Generally the Intent.ACTION_VIEW. Should be used to catch all URLs
	 * but those which are played internally like audio and video
	 * @param source  The activity under which the intent will be run
	 * @param url	The url to resolve
	 * @return true if the url is handled, otherwise false. The getIntentForLink() can be used to determine if a url could be handled
	 */
    public boolean goToLink(Context source, String url) {
    	// The activity is started only after a handler was found, so a false return means nothing
    	// was launched.
    	Intent i = getIntentForLink(source, url);
		boolean canGo = (i != null);
		if(canGo) {
			source.startActivity(i);
		}
		
		return canGo;
    }
    
	/**
	 * Try to handle an http or other link externally. Generally the Intent.ACTION_VIEW. Should be used to catch all URLs
	 * but those which are played internally like audio and video
	 * @param source  The activity under which the intent will be run
	 * @param url	The url to resolve
	 * @param requestCode	The request code passed to startActivityForResult
	 * @return true if the url is handled, otherwise false. The getIntentForLink() can be used to determine if a url could be handled
	 */
	public boolean goToLinkForResult(Activity source, String url, int requestCode) {
    	Intent i = getIntentForLink(source, url);
		boolean canGo = (i != null);
		if(canGo) {
			// requestCode comes back to source's onActivityResult, and only when an activity was
			// actually started here.
			source.startActivityForResult(i, requestCode);
		}
		
		return canGo;
    }
    
	/**
	 * Tries to resolve a content Uri to an intent for a URL
	 * @param source	The context whose package manager resolves the intent
	 * @param url	The url to resolve
	 * @return     an Intent which can be used to load an external link, or null if the link cannot be handled
	 */
	public Intent getIntentForLink(Context source, String url) {
    	Uri u = Uri.parse(url);
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(u);
		
		// resolveActivity returns null when no installed app handles ACTION_VIEW for this Uri, so
		// callers get null instead of an ActivityNotFoundException from startActivity.
		boolean canGo = (i.resolveActivity(source.getPackageManager()) != null);
		if(!canGo) {
			i = null;
		}
		
		return i;
    }

}
