/*
 * Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves and which
 * is a map renderer: only the members that the app calls, enough to let its code run.
 */
package com.google.android.maps;

/**
 * One marked point of an {@link ItemizedOverlay}.
 */
public class OverlayItem {

	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
