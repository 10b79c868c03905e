/*
 * Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves and which
 * is a map renderer: only the members that the app calls, enough to let its code run.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity that shows a {@link MapView}.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
