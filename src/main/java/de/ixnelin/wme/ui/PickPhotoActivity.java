/*
 * Lets the user choose an image from the device's media store and preview it, then passes its URI
 * to UploadImageActivity with the fromSDCard flag set. The upload button stays disabled until a
 * pick returns a result, so pickedUri is set before it can be sent.
 */
package de.ixnelin.wme.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import de.ixnelin.wme.R;
import de.ixnelin.wme.ui.util.BitmapUtils;

/**
 * Lets the user pick a photo from the device and hands it on to {@link UploadImageActivity}.
 */
public class PickPhotoActivity extends Activity implements View.OnClickListener {

	/**
	 * Identifies the picker's result in onActivityResult.
	 */
	private static final int PICK_REQUEST = 1;

	private Button pickBtn;
	private Button uploadBtn;
	private ImageView pickedPhotoView;
	private Uri pickedUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_photo);

		pickBtn = (Button) findViewById(R.id.pickBtn);
		uploadBtn = (Button) findViewById(R.id.uploadPickedBtn);
		pickedPhotoView = (ImageView) findViewById(R.id.pickedPhotoView);

		pickBtn.setOnClickListener(this);
		uploadBtn.setOnClickListener(this);
		// nothing to upload until a photo was picked
		uploadBtn.setEnabled(false);
	}

	@Override
	public void onClick(View view) {
		if (view == pickBtn) {
			// ACTION_PICK on the external images URI opens a chooser over the device's images. The
			// chosen URI arrives in onActivityResult.
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PICK_REQUEST);
		}
		if (view == uploadBtn) {
			Intent intent = new Intent(this, UploadImageActivity.class);
			intent.putExtra("fromSDCard", true);
			// Uri is Parcelable, so it travels in the extra as is.
			intent.putExtra("uri", pickedUri);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves the earlier pick, the preview and the button
		// state untouched.
		if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && data != null) {
			pickedUri = data.getData();
			// The decoded bitmap is only for the preview; the upload screen gets the URI, not this
			// bitmap.
			pickedPhotoView.setImageBitmap(BitmapUtils.createFromUri(this, pickedUri));
			uploadBtn.setEnabled(true);
		}
	}
}
