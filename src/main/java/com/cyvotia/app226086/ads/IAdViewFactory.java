/*
 * Creates an ad view, then loads ads into it, reporting each result through IAdUpdateCallback.
 */
package com.cyvotia.app226086.ads;

import android.app.Activity;
import android.view.View;

public interface IAdViewFactory<T, V extends View> {
	V createAdView(Activity parentActivity, View parentView);
	void triggerAdUpdate(V adView, IAdUpdateCallback callback);
	boolean isSupported();
}
