/*
 * Opens MapViewActivity with lat, long and caption extras given as strings. It checks that the map
 * holds one overlay whose pin sits at those coordinates and carries the caption as its title. A
 * shadow replaces Geocoder, so the find-address menu item always gets the same address back, and
 * the test checks the view intent that the item then starts.
 */
package com.cyvotia.app226086.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.map.MapOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The map of an entry, opened with the extras that the entry page's Show map link sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapViewActivityTest.MarketHallGeocoder.class)
public class MapViewActivityTest {

	/** A geocoder that finds the market hall wherever it is asked. */
	@Implements(Geocoder.class)
	public static class MarketHallGeocoder {
		/**
		 * Ignores the coordinates and the result count and returns this one address.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setFeatureName("Market Hall");
			address.setAddressLine(0, "Main Square 1");
			address.setLocality("Rio de Janeiro");
			address.setCountryName("Brazil");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void showsOnePinAndFindsItsAddress() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class);
		intent.putExtra("lat", "-22.9068");
		intent.putExtra("long", "-43.1729");
		intent.putExtra("caption", "Market hall reopens after repairs");
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.feed_map_view)).getOverlays();
		assertEquals(1, overlays.size());
		OverlayItem pin = ((MapOverlay) overlays.get(0)).getItem(0);
		// GeoPoint takes microdegrees: -22.9068 × 1,000,000 gives -22906800, and -43.1729 gives
		// -43172900.
		assertEquals(new GeoPoint(-22906800, -43172900), pin.getPoint());
		assertEquals("Market hall reopens after repairs", pin.getTitle());

		assertTrue(shadowOf(map).clickMenuItem(R.id.mnu_find_address));
		Intent maps = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The query joins the feature name, address line, locality and country with spaces, after
		// geo:0,0.
		assertEquals("geo:0,0?q=Market Hall Main Square 1 Rio de Janeiro Brazil", maps.getDataString());
	}
}
