/*
 * Checks which ad view MainActivity places in its ad_marker holder for each ad type the loaded
 * config names. start reloads the config, then overrides the ad type, and also the ads.enabled
 * property through reflection when adsEnabledSetting is set, before building the activity. adView
 * reads the activity's private adView field. end waits for the section load before destroying the
 * activity. Tests call start and end in pairs; one test repeats them three times and resets
 * adsEnabledSetting between runs.
 */
package com.cyvotia.app226086.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.TestSupport;
import com.cyvotia.app226086.activity.MainActivity;
import com.cyvotia.app226086.config.SystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Properties;

/** The ad under MainActivity's content, by the config's ad type. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdTest {
	private ActivityController<MainActivity> controller;
	private String adsEnabledSetting;

	@Test
	public void debugAdShowsTheBanner() throws Exception {
		// With the config's own ad type left in place, the holder shows an ImageView made from the
		// banner drawable.
		ViewGroup marker = start(null);
		assertEquals(View.VISIBLE, marker.getVisibility());
		ImageView banner = (ImageView) marker.getChildAt(0);
		assertEquals(R.drawable.banner, shadowOf(banner.getDrawable()).getCreatedFromResId());
		end();
	}

	@Test
	public void customAdLoadsTheTagPageAndShowsOnceLoaded() throws Exception {
		ViewGroup marker = start("custom");
		WebView ad = (WebView) adView();
		// The custom ad is a WebView loading the bundled tag page. Opening the asset proves it is
		// packaged.
		assertEquals("file:///android_asset/custom_ad_tag.html", shadowOf(ad).getLastLoadedUrl());
		RuntimeEnvironment.getApplication().getAssets().open("custom_ad_tag.html").close();
		// onPageFinished is fired by hand. Only then is the WebView put into the holder and the
		// holder shown.
		shadowOf(ad).getWebViewClient().onPageFinished(ad, shadowOf(ad).getLastLoadedUrl());
		assertSame(ad, marker.getChildAt(0));
		assertEquals(View.VISIBLE, marker.getVisibility());
		end();
	}

	@Test
	public void aduponAdLoadsTheBuiltUrlWithTheKnownLocation() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.25);
		// The GPS provider is enabled and given a last known location, so the ad URL carries
		// lt.51.5 and lg.-0.25.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		start("adupon");
		String page = shadowOf((WebView) adView()).getLastLoadDataWithBaseURL().data;
		// Only the URL parts before and after "d." are matched.
		assertTrue(page, page.contains("<script src=\"http://127.0.0.1:8088/mproxy/j/1/1/0/w.320/h.50/d."));
		assertTrue(page, page.contains("/aid.226086/app.CyvoTia+News/lt.51.5/lg.-0.25/\""));
		end();
	}

	@Test
	public void millennialIsAnEmptyViewOnThisSdk() throws Exception {
		ViewGroup marker = start("millennial");
		// A plain View with nothing placed in the holder.
		assertEquals(View.class, adView().getClass());
		assertEquals(0, marker.getChildCount());
		end();
	}

	@Test
	public void noAdViewWithoutAdsEnabledAnAdTypeAndANetwork() throws Exception {
		// An empty ad type, ads.enabled set to false, and no active network each leave adView
		// null.
		start("");
		assertNull(adView());
		end();
		adsEnabledSetting = "false";
		start(null);
		assertNull(adView());
		end();
		adsEnabledSetting = null;
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ViewGroup marker = start(null);
		assertNull(adView());
		assertEquals(0, marker.getChildCount());
		end();
	}

	/** Starts MainActivity, with the given ad type set on the loaded config; its ad holder. */
	private ViewGroup start(String adType) throws Exception {
		TestSupport.server();
		// The config is reloaded on each start, so overrides from an earlier start do not carry
		// over.
		SystemManager.getInstance().getConfigSystem().onCreate(RuntimeEnvironment.getApplication());
		if (adType != null) {
			SystemManager.getInstance().getConfigSystem().getAppConfig().setAdType(adType);
		}
		if (adsEnabledSetting != null) {
			// properties is private in the SystemConfig singleton; the override goes straight into
			// it.
			Field field = SystemConfig.class.getDeclaredField("properties");
			field.setAccessible(true);
			((Properties) field.get(SystemConfig.getInstance())).setProperty("ads.enabled", adsEnabledSetting);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return (ViewGroup) controller.get().findViewById(R.id.ad_marker);
	}

	private View adView() throws Exception {
		// adView is a private field of MainActivity and holds null when no ad was made.
		Field field = MainActivity.class.getDeclaredField("adView");
		field.setAccessible(true);
		return (View) field.get(controller.get());
	}

	/** Lets the section load finish first, so that no load of this start reaches the next one. */
	private void end() {
		// slider_progress going away marks the section load as finished.
		TestSupport.waitFor(() -> controller.get().findViewById(R.id.slider_progress).getVisibility() == View.GONE);
		controller.pause().stop().destroy();
	}
}
