/*
 * Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves and which
 * is a map renderer: only the members that the app calls, enough to let its code run.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * An overlay of markers, one per item, read through {@link #createItem(int)}.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/**
	 * Bounds the marker so that the middle of its bottom edge sits on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	/**
	 * Marks that the items changed; nothing is drawn here, so there is nothing to read again.
	 */
	protected final void populate() {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Called when the item at the index was tapped; true if the tap was handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}
}
