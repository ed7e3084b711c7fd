/*
 * Shows a fixed banner drawable in an ImageView in place of a real ad, and reports every update as
 * successful at once, on all devices.
 */
package com.cyvotia.app226086.ads.debug;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.ads.IAdUpdateCallback;
import com.cyvotia.app226086.ads.IAdViewFactory;

public class DebugAdViewFactory implements IAdViewFactory<Object, ImageView> {

	@Override
	public ImageView createAdView(Activity parentActivity, View parentView) {
		ImageView adView = new ImageView(parentActivity);
		adView.setImageResource(R.drawable.banner);
		
		return adView;
	}

	@Override
	public void triggerAdUpdate(ImageView adView, IAdUpdateCallback callback) {
		// No content is loaded, so success is reported synchronously; a null callback makes the
		// update a no-op.
		if(callback != null){
			callback.onAdUpdateSucceeded();
		}
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
