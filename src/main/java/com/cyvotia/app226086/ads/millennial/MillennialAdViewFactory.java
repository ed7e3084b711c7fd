/*
 * Builds a Millennial Media MMAdView from config-driven settings and requests ads through it.
 * createAdView gathers app id, ad type and size metadata via getExtras. triggerAdUpdate then asks
 * that view for an ad. The factory reports itself supported only on older Android versions.
 */
package com.cyvotia.app226086.ads.millennial;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.ads.IAdUpdateCallback;
import com.cyvotia.app226086.ads.IAdViewFactory;
import com.cyvotia.app226086.config.SystemConfig;
import com.cyvotia.app226086.util.DisplayUtils;
import com.cyvotia.app226086.util.UIUtils;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

public class MillennialAdViewFactory implements IAdViewFactory<MillennialExtras, MMAdView> {
	@Override
	public MMAdView createAdView(Activity parentActivity, View parentView) {
		MMAdView adview = null;
		MillennialExtras extras = getExtras();
		
		adview = new MMAdView(parentActivity, extras.getAppId(), extras.getAdType(),
			extras.getRefreshInterval(), extras.getMetaData());

		// The view gets its id from UIUtils.getNextViewId, computed for the parent view.
		adview.setId(UIUtils.getNextViewId(parentView));
		
		return adview;
	}
	
	private MillennialExtras getExtras() {
		MillennialExtras extras = new MillennialExtras();
		
		SystemConfig sysConfig = SystemManager.getInstance().getConfigSystem().getSysConfig();
		
		// Ad type defaults to MMBannerAdBottom and the banner height to 53 when the config keys
		// are absent.
		String type = sysConfig.getStringProperty("ads.millennial.type", "MMBannerAdBottom");
		int height = sysConfig.getIntProperty("ads.raw.height", 53);
				
		String adTag = SystemManager.getInstance().getConfigSystem().getAppConfig().getAdTag();		
		extras.setAppId(adTag);
		extras.setAdType(type);
		extras.setTestMode(true);		
		
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		
		// Width is the full screen width in pixels and height the configured height. Each is
		// passed through DisplayUtils.getDIP before being stored as a string in the metadata.
		hashtable.put("width", String.valueOf(DisplayUtils.getDIP(SystemManager.getInstance()
				.getDeviceSystem().getDisplayMetrics().widthPixels)));
		
		hashtable.put("height", String.valueOf(DisplayUtils.getDIP(height)));
		
		extras.setMetaData(hashtable);
		return extras;
	}

	@Override
	public void triggerAdUpdate(MMAdView adView, IAdUpdateCallback callback) {
		// Success is reported as soon as callForAd returns, independent of whether an ad is later
		// delivered. adView must not be null.
		adView.callForAd();
		if (callback != null) {
			callback.onAdUpdateSucceeded();
		}

	}

	@Override
	public boolean isSupported() {
		// True only below API 16, e.g. API 15 returns true and API 16 or higher returns false.
		return android.os.Build.VERSION.SDK_INT<16;
	}
}
