/*
 * Click listener that shows a loading toast and then opens the detail screen for the photo id
 * given at construction.
 */
package de.ixnelin.wme.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import de.ixnelin.wme.R;

public class PhotoItemListener implements View.OnClickListener {

	private Context context;
	private String photoId;

	public PhotoItemListener(Context context, String photoId) {
		this.context = context;
		this.photoId = photoId;
	}

	@Override
	public void onClick(View v) {
		Toast toast = Toast.makeText(context, R.string.detail_view_loading,
				Toast.LENGTH_SHORT);
		toast.show();

		Intent intent = new Intent(context, PhotoDetailActivity.class);
		intent.putExtra("photoId", photoId);
		// Starting an activity from a context that is not an activity requires NEW_TASK, and this
		// context can be any kind.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
