/*
 * Shows a preview of a photo picked from the SD card or just taken with the camera, and collects
 * caption, description, tags and three exposure fields for UploadImageTask. onCreate picks the
 * source from the "fromSDCard" extra; the SD card path hides the geo checkbox and never asks for
 * locations. On the camera path, each fix reaches onLocationChanged, which stores the latest one
 * and re-enables the upload button that the checkbox listener disables while no fix is known.
 * onClick stops the updates, so the location sent is the last fix before the click, and then
 * starts the upload task.
 */
package de.ixnelin.wme.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import de.ixnelin.wme.R;
import de.ixnelin.wme.ui.tasks.UploadImageTask;
import de.ixnelin.wme.ui.util.BitmapUtils;
import de.ixnelin.wme.ui.util.UriUtils;

import java.io.File;

/**
 * This activity displays the photo to upload and some textfields.
 * The user has the possibility to edit the caption of a photo, add
 * some photo description and tags.
 * You can also create a geoframe for a photo with the location of the
 * users current location
 * 
 */
public class UploadImageActivity extends Activity implements View.OnClickListener,
		LocationListener {

	private ImageView preView;
	/**
	 * Full-size bitmap decoded from the chosen source; the preview shows a scaled copy, and this
	 * one is recycled on back press.
	 */
	private Bitmap toBeUploadedBitmap;
	private Bitmap displayedBitmap;
	private File toBeUploadedFile;
	private EditText titleTxt;
	private EditText descTxt;
	private EditText tagsTxt;
	private EditText apertureTxt;
	private EditText focallengthTxt;
	private EditText exposuretimeTxt;
	private CheckBox geoCheck;
	private Button uploadBtn;
	private UploadImageTask task;
	/**
	 * Set in onCreate; onClick uses it to decide whether a location may be attached.
	 */
	private boolean fromCamera = false;
	private Location lastKnownLocation;

	/**
	 * Null on the SD card path, which is why onDestroy and onClick check it before removing
	 * updates.
	 */
	private LocationManager locMan;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving without an upload stops the location updates too
		if (locMan != null) {
			locMan.removeUpdates(this);
		}
		displayedBitmap.recycle();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.upload_shot_photo);
		preView = (ImageView) findViewById(R.id.previewImgView);
		titleTxt = (EditText) findViewById(R.id.photoNameTxt);
		descTxt = (EditText) findViewById(R.id.photoDescTxt);
		tagsTxt = (EditText) findViewById(R.id.photoTagsTxt);
		apertureTxt = (EditText) findViewById(R.id.photoApertureTxt);
		focallengthTxt = (EditText) findViewById(R.id.photoFocallengthTxt);
		exposuretimeTxt = (EditText) findViewById(R.id.photoExposuretimeTxt);
		geoCheck = (CheckBox) findViewById(R.id.includeGeoInfoCheck);
		uploadBtn = (Button) findViewById(R.id.uploadPhotoBtn);
		
		geoCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box without a fix locks uploading until onLocationChanged
						// unlocks it; unchecking always unlocks, since no location is needed then.
						if (isChecked) {
							if (lastKnownLocation == null) {
								// deactivate upload button until a location
								// is known
								uploadBtn.setEnabled(false);
							}
						} else {
							uploadBtn.setEnabled(true);
						}
					}

				});
		// this is true if we get to this screen from the local sdcard
		if (getIntent().getBooleanExtra("fromSDCard", false)) {
			fromCamera = false;
			Uri uri = (Uri) getIntent().getExtras().get("uri");

			toBeUploadedBitmap = BitmapUtils.createFromUri(this, uri);
			// The upload sends the file, not the decoded bitmap, so a filesystem path is resolved
			// from the content URI.
			toBeUploadedFile = new File(UriUtils.getFilenameFromUri(this, uri));
			geoCheck.setVisibility(View.GONE);

		} else { // if we get here from camera activity
			fromCamera = true;
			locMan = (LocationManager) getSystemService(LOCATION_SERVICE);
			// Network and GPS fixes are both requested with zero minimum time and distance, so
			// every fix from either provider reaches onLocationChanged until removeUpdates is
			// called.
			locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
					0, this);
			locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					this);
			// The camera path reads the shot from tmp.png in the external storage root; that same
			// path is decoded for the preview and also uploaded.
			String tmp = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/" + "tmp.png";
			toBeUploadedFile = new File(tmp);
			toBeUploadedBitmap = BitmapFactory.decodeFile(tmp);
		}
		int width = toBeUploadedBitmap.getWidth();
		int height = toBeUploadedBitmap.getHeight();
		int scaleWidth = 200;
		int scaleHeight = 200;

		// Each axis is scaled to 200 pixels on its own, so the aspect ratio is not kept: a
		// 1600x1200 photo gets factors 0.125 and about 0.167 and becomes 200x200. Dividing as
		// double avoids integer division, which would give 0 for any side above 200.
		float scaleW = (float) ((double) scaleWidth / width);
		float scaleH = (float) ((double) scaleHeight / height);
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bitmap
		matrix.postScale(scaleW, scaleH);
		displayedBitmap = Bitmap.createBitmap(toBeUploadedBitmap, 0, 0, width,
				height, matrix, true);
		preView.setImageBitmap(displayedBitmap);
		uploadBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Toast t = Toast.makeText(this, R.string.photo_uploading,
				Toast.LENGTH_SHORT);
		t.show();
		if (locMan != null) {
			locMan.removeUpdates(this);
		}
		// if upload is from camera
		if (fromCamera && geoCheck.isChecked()) {
			task = new UploadImageTask(toBeUploadedFile, lastKnownLocation,
					this);
		} else {
			task = new UploadImageTask(toBeUploadedFile, null, this);
		}
		try {
			// Six strings in this order: title, description, tags, aperture, focal length and
			// exposure time.
			task.execute(this.titleTxt.getText().toString(),
					this.descTxt.getText().toString(),
					this.tagsTxt.getText().toString(),
					apertureTxt.getText().toString(),
					focallengthTxt.getText().toString(),
					exposuretimeTxt.getText().toString());
		} catch (Exception e) {
			// Only errors thrown while starting the task land here; failures during the upload
			// itself are left to the task.
			Log.w(e.getClass().getName(), e.getMessage(), e);
			Toast error = Toast
					.makeText(this, R.string.upload_error, Toast.LENGTH_SHORT);
			error.show();
			return;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		toBeUploadedBitmap.recycle();
		// After the back press finishes this screen, the dashboard is started explicitly.
		Intent i = new Intent(this, DashboardActivity.class);
		startActivity(i);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.lastKnownLocation = location;
		uploadBtn.setEnabled(true);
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
