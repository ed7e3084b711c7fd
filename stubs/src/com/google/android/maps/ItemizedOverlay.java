// Stand-in for the Google Maps v1 add-on's ItemizedOverlay, written from this app's callers (a
// pin overlay built on it): populate() asks the subclass for size() items through createItem(i)
// and keeps them; the marker is kept, nothing is drawn.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items from the subclass and keeps them. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	/** An item kept by the last populate(). */
	public final Item getItem(int position) {
		return items.get(position);
	}

	public Drawable getDefaultMarker() {
		return defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre stands on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}
}
