/*
 * Shows a single marked location on a Google map, taken from the "lat" and "long" extras, with the
 * "caption" extra as the item's title and snippet. onCreate keeps the decimal-degree coordinates
 * in fields and converts them to integer microdegrees for the GeoPoint. It then centres and zooms
 * the map there and adds one overlay item. The find-address menu item reverse-geocodes the stored
 * degrees and opens the result through a geo: view intent. A result for request code
 * GOOGLE_MAP_VIEW finishes the activity.
 */
package com.cyvotia.app226086.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.map.MapOverlay;
import com.cyvotia.app226086.util.GeoUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapViewActivity extends MapActivity {
	
	public static final int GOOGLE_MAP_VIEW = 9000;
	private double originalLat;
	private double originalLong;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The title removal has to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.feed_map_view);
		MapView mapView = (MapView) findViewById(R.id.feed_map_view);
		mapView.setBuiltInZoomControls(true);

		String longitude = getIntent().getExtras().getString("long");
		String latitude = getIntent().getExtras().getString("lat");
		String title = getIntent().getExtras()
				.getString("caption");
		
		// Both extras must be present and parse as decimal numbers, or parseDouble throws.
		originalLong = Double.parseDouble(longitude);
		originalLat = Double.parseDouble(latitude);
		// Scales to microdegrees: "51.5" gives 51500000.0, and the string round trip below leaves
		// the value unchanged. The int cast then truncates toward zero, so -0.1234567 becomes
		// -123456.
		longitude = new Double(originalLong * 1E6).toString();
		latitude = new Double(originalLat * 1E6).toString();

		// Coordinates in microdegrees
		double lat = Double.parseDouble(latitude);
		double lng = Double.parseDouble(longitude);
		GeoPoint point = new GeoPoint((int) lat, (int) lng);

		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.maps_icon);
		MapOverlay itemizedoverlay = new MapOverlay(drawable);
		OverlayItem overlayitem = new OverlayItem(point, title, title);

		mapView.getController().animateTo(point);
		// The span is in microdegrees, so 10000 each way is 0.01 degrees of latitude and of
		// longitude.
		mapView.getController().zoomToSpan(10000, 10000);

		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);
	}

	/**
	 * Required by MapActivity; returning false reports that no route is shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.map_context_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.mnu_find_address:
			
			// The lookup uses the unscaled degrees kept in onCreate, not the microdegree point.
			Geocoder gc = new Geocoder(this, Locale.getDefault());			
			List<Address> addresses;
			try {
				// Asks for at most one address. With none found, or no geocoder service (null),
				// nothing opens, but the item still counts as consumed.
				addresses = gc.getFromLocation(originalLat, originalLong, 1);
				if (addresses != null && addresses.size() > 0) {
					Address addr = addresses.get(0);
					
					String uri = "geo:0,0?q=" + GeoUtils.getAddressForMaps(addr);
					Uri geoUri = Uri.parse(uri);
					Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);
					startActivity(mapCall);
				}
			} catch (IOException e) {
				ErrorHandler.handleException(e);
			}
			
			consumed = true;
			break;
		}
		return consumed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result for GOOGLE_MAP_VIEW closes this activity, whatever its result code.
		if (requestCode == GOOGLE_MAP_VIEW) {
			this.finish();
		}
	}

}
