package com.cyvotia.app226086.util;

import android.webkit.WebView;

/**
 * A per-platform adjustment applied to a WebView, selected by WebViewFixer.
 */
public interface IWebViewFix {

	public abstract void fix(WebView w);

}
