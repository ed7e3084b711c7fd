/*
 * No-op fix that WebViewFixer selects on devices below SDK 11.
 */
package com.cyvotia.app226086.util;

import android.webkit.WebView;

public class Api7WebViewFix implements IWebViewFix{
	@Override
	public void fix(WebView view) {
	}
}
