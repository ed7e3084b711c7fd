// Stand-in for the Google Maps v1 add-on's Overlay, written from this app's callers: the type that
// MapView.getOverlays() holds. Nothing is drawn.
package com.google.android.maps;

public abstract class Overlay {
}
