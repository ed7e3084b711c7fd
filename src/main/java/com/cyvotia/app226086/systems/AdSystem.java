/*
 * Chooses and drives the ad view implementation named by the app config's ad type. Creation
 * registers the known factories under their type keys and decides once whether ads are enabled.
 * triggerAdUpdate and createAdView then look up the factory for the current ad type on every call,
 * and neither checks the enabled flag, so callers read isEnabled first. Creation reads the config
 * system's getters, which return null until that system is created, so it must be created before
 * this one.
 */
package com.cyvotia.app226086.systems;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.ads.IAdUpdateCallback;
import com.cyvotia.app226086.ads.IAdViewFactory;
import com.cyvotia.app226086.ads.adupon.AdUponAdViewFactory;
import com.cyvotia.app226086.ads.custom.CustomAdViewFactory;
import com.cyvotia.app226086.ads.debug.DebugAdViewFactory;
import com.cyvotia.app226086.ads.millennial.MillennialAdViewFactory;
import com.cyvotia.app226086.util.ConnectionUtils;
import com.cyvotia.app226086.util.StringUtils;

import java.util.Map;
import java.util.TreeMap;

public class AdSystem extends BaseSystem {
	
	/**
	 * Keyed by the ad type string from the app config and filled only in doOnCreate.
	 */
	private final Map<String, IAdViewFactory<?, ?>> factories = new TreeMap<String, IAdViewFactory<?, ?>>();
	
	/**
	 * Starts as true, so isEnabled reports true before doOnCreate computes it.
	 */
	private boolean enabled = true;

	@Override
	protected synchronized boolean doOnCreate(Context context) throws Exception {
		factories.put("debug", new DebugAdViewFactory());		
		factories.put("millennial", new MillennialAdViewFactory());
		factories.put("adupon", new AdUponAdViewFactory());
		factories.put("custom", new CustomAdViewFactory());
		
		// are ads enabled by the system configuration ?
		final boolean sysEnabled = SystemManager.getInstance().getConfigSystem().getSysConfig().getBooleanProperty("ads.enabled", true);
		// are ads enabled by the application configuration ?
		final boolean appEnabled = !StringUtils.isNull(SystemManager.getInstance().getConfigSystem().getAppConfig().getAdType());
		// is there a network connection currently
		final boolean netEnabled = ConnectionUtils.isNetworkAvailable(context);
		
		// all conditions must be true
		this.enabled = sysEnabled && appEnabled && netEnabled; 
		// Reasons are logged only at debug level, and more than one can apply; for example, no
		// network and an empty ad type both log.
		if (!enabled && LogSystem.getLogger().isDebugEnabled()) {
			if (!sysEnabled) {
				LogSystem.getLogger().debug("Ads disabled in system level config");
			} 
			if (!appEnabled) {
				LogSystem.getLogger().debug("Ads disabled due to empty ad type");
			}
			if (!netEnabled) {
				LogSystem.getLogger().debug("Ads disabled due to network connection loss");
			}
		}
		
		// Returns true even when ads are disabled, so the system counts as created and is not
		// retried.
		return true;
	}

	@SuppressWarnings("unchecked")
	final private <T, V extends View> IAdViewFactory<T, V> getFactory(String adType) {
		// Unchecked cast to whatever type parameters the caller assigns to; returns null for an
		// unregistered type.
		return (IAdViewFactory<T, V>) factories.get(adType);
	}

	public void triggerAdUpdate(View adView, IAdUpdateCallback callback) {
		final String adType = SystemManager.getInstance().getConfigSystem().getAppConfig().getAdType();
		final IAdViewFactory<Object, View> factory = getFactory(adType);
		if ( null != factory ) {
			if (factory.isSupported()) {
				factory.triggerAdUpdate(adView, callback);
			} else {
				LogSystem.getLogger().warn("Ad factory for ad type [" + adType+ "] not supported on this platform");
			}
		} else {
			LogSystem.getLogger().warn("No ad factory found for ad type [" + adType + "]");
		}
	}
	
	public View createAdView(Activity parentActivity, View parentView) {
		final String adType = SystemManager.getInstance().getConfigSystem().getAppConfig().getAdType();
		final IAdViewFactory<Object, View> factory = getFactory(adType);
		View view = null;
		if ( null != factory && factory.isSupported()) {
			LogSystem.getLogger().info("Creating ad view for " + adType);
			view = factory.createAdView(parentActivity, parentView);
		} else {
			// A blank placeholder view stands in when the type is unknown or unsupported.
			view = new View(parentActivity);
		}
		return view;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}

}
