/*
 * Starts the camera app and, on its result, writes the returned bitmap as a PNG named tmp.png at
 * the root of external storage, shows it and enables upload. The upload button opens
 * UploadImageActivity with no extras, so the hand-off is that file alone, and each new shot
 * overwrites it.
 */
package de.ixnelin.wme.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import de.ixnelin.wme.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the camera, stores it as tmp.png on the external storage and hands it on to
 * {@link UploadImageActivity}, which reads it from there.
 */
public class ShootPhotoActivity extends Activity implements View.OnClickListener {

	/**
	 * Identifies the camera's result in onActivityResult.
	 */
	private static final int SHOOT_REQUEST = 2;

	private Button shootBtn;
	private Button uploadBtn;
	private ImageView shotPhotoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoot);

		shootBtn = (Button) findViewById(R.id.shootBtn);
		uploadBtn = (Button) findViewById(R.id.uploadShotBtn);
		shotPhotoView = (ImageView) findViewById(R.id.shotPhotoView);

		shootBtn.setOnClickListener(this);
		uploadBtn.setOnClickListener(this);
		// nothing to upload until a photo was shot
		uploadBtn.setEnabled(false);
	}

	@Override
	public void onClick(View view) {
		if (view == shootBtn) {
			// Without an EXTRA_OUTPUT the camera returns the picture as a bitmap in the result's
			// "data" extra, which onActivityResult reads.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
					SHOOT_REQUEST);
		}
		if (view == uploadBtn) {
			startActivity(new Intent(this, UploadImageActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns early on another request, a cancelled shot or no data, leaving the preview and
		// button as they were.
		if (requestCode != SHOOT_REQUEST || resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap photo = (Bitmap) data.getExtras().get("data");
		String tmp = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + "tmp.png";
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			// Quality 100 has no effect for PNG, which is lossless.
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.w(e.getClass().getName(), e.getMessage(), e);
			// On a write failure the photo is neither shown nor offered for upload, since the
			// upload screen would not find it on storage.
			Toast.makeText(this, R.string.upload_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// Preview and button come only after the file is written, so upload can never start before
		// tmp.png exists.
		shotPhotoView.setImageBitmap(photo);
		uploadBtn.setEnabled(true);
	}
}
