// Stand-in for the Google Maps v1 add-on's MapController, written from this app's callers: it keeps
// the centre and the span it is given. No map is moved or drawn.
package com.google.android.maps;

public class MapController {

	private GeoPoint center;
	private int latSpanE6;
	private int lonSpanE6;

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
	}

	public GeoPoint getCenter() {
		return center;
	}

	public int getLatitudeSpan() {
		return latSpanE6;
	}

	public int getLongitudeSpan() {
		return lonSpanE6;
	}
}
