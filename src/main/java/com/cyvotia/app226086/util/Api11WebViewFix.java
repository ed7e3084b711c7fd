/*
 * Makes a WebView render with a software layer; the layer API only exists from SDK 11, where
 * WebViewFixer selects this class.
 */
package com.cyvotia.app226086.util;

import android.view.View;
import android.webkit.WebView;

public class Api11WebViewFix implements IWebViewFix{
	@Override
	public void fix(WebView view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
