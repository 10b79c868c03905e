/*
 * Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves and which
 * is a map renderer: only the members that the app calls, enough to let its code run.
 */
package com.google.android.maps;

/**
 * Moves and zooms its {@link MapView}.
 */
public class MapController {

	GeoPoint center;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		return zoomLevel;
	}
}
