/*
 * Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves and which
 * is a map renderer: only the members that the app calls, enough to let its code run.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflated from a layout; draws a plain solid area where the map would be.
 */
public class MapView extends View {

	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(170, 211, 223));
		setMinimumHeight(200);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}
}
