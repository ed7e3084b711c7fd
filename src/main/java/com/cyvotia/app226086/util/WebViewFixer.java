package com.cyvotia.app226086.util;

import android.os.Build;
import android.webkit.WebView;

/**
 * Chooses one IWebViewFix for the running SDK when the class loads, and passes every WebView to
 * it.
 */
public class WebViewFixer {
	static IWebViewFix fixer;
	
	static{
		// SDK 11 and above get the software layer fix; older devices get the no-op.
		if(Build.VERSION.SDK_INT >= 11)
			fixer = new Api11WebViewFix();
		else
			fixer = new Api7WebViewFix();
	}
	
	public static void fix(WebView webView){
		fixer.fix(webView);
	}
}
