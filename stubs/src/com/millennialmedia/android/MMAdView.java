// Stand-in for Millennial Media's MMAdView, written from this app's callers: a plain, empty
// FrameLayout that keeps what it was made with and counts the ads asked for. No ad is fetched.
package com.millennialmedia.android;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.Hashtable;

public class MMAdView extends FrameLayout {

	private final String appId;
	private final String adType;
	private final int refreshInterval;
	private final Hashtable<String, String> metaData;
	private int adCalls = 0;

	public MMAdView(Activity context, String appId, String adType, int refreshInterval,
			Hashtable<String, String> metaData) {
		super(context);
		this.appId = appId;
		this.adType = adType;
		this.refreshInterval = refreshInterval;
		this.metaData = metaData;
	}

	public void callForAd() {
		adCalls++;
	}

	public String getAppId() {
		return appId;
	}

	public String getAdType() {
		return adType;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public Hashtable<String, String> getMetaData() {
		return metaData;
	}

	public int getAdCalls() {
		return adCalls;
	}
}
