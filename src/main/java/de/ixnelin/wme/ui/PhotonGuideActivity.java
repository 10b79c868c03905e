package de.ixnelin.wme.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.ui.tasks.LoadOverlaysTask;

import java.util.List;

/**
 * Centres a map on the device position and loads photo pins near the first reported position.
 */
public class PhotonGuideActivity extends MapActivity implements LocationListener {

	private MapView guideMap;
	private MapController mc;
	private List<Overlay> overlays;
	private LocationManager locMan;
	private PhotosOverlay overlay;
	private LoadOverlaysTask task;
	// gets set to true if overlays for the last position were loaded
	private boolean markersShowing = false;
	private GeoPoint lastKnownLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photon_guide);
		guideMap = (MapView) findViewById(R.id.guideMap);
		guideMap.setSatellite(true);
		guideMap.setBuiltInZoomControls(true);
		mc = guideMap.getController();
		mc.setZoom(15);
		locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Drawable pin = getResources().getDrawable(R.drawable.pin);
		overlay = new PhotosOverlay(pin, this);

		overlays = guideMap.getOverlays();
		overlays.add(overlay);

		// Stands for the idle loader until the first fix starts one that adds the pins.
		task = new LoadOverlaysTask(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates are stopped while paused and requested again in onResume.
		locMan.removeUpdates(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Toast toast = Toast.makeText(this, R.string.location_retrieving,
				Toast.LENGTH_SHORT);
		toast.show();
		if (lastKnownLocation != null) {
			mc.setCenter(lastKnownLocation);
		}

		// Both providers are used with no minimum time and a 10 m minimum distance. Whichever
		// reports first moves the map.
		locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10,
				this);
		locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, this);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		// GeoPoint takes microdegrees, so 51.05 degrees becomes 51050000.
		lastKnownLocation = new GeoPoint((int) Math.round(location
				.getLatitude() * 1E6), (int) Math.round(location
				.getLongitude() * 1E6));
		mc.setCenter(lastKnownLocation);

		// Pins are loaded at most once per activity instance, unless loading fails. Later fixes
		// only recentre the map.
		if (markersShowing || this.task.isRunning()) {
			return;
		}

		// The pins are added when the task ends, so this callback returns at once. A null result
		// adds no pins, and the next fix loads them again with a new task.
		this.task = new LoadOverlaysTask(this) {
			@Override
			protected void onPostExecute(List<ImageInfo> result) {
				super.onPostExecute(result);
				if (result == null) {
					markersShowing = false;
					return;
				}

				for (ImageInfo current : result) {
					PhotoOverlayItem item = new PhotoOverlayItem(current
							.getLocation(), current.getTitle(), current
							.getDescription(), current.getId());

					overlay.addOverlay(item);
				}
				// The overlay is on the map since onCreate; it is redrawn with its new pins.
				guideMap.invalidate();
			}
		};
		this.task.execute(lastKnownLocation);
		markersShowing = true;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
