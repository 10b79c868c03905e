/*
 * Loads small-size bitmaps of every photo owned by the logged-in user in the background. The user
 * id is read from preferences in the constructor; the id list is fetched first, then one image
 * request is made per id. Any failure is kept in error and shown as a toast by onPostExecute, and
 * the returned list then holds only the images loaded before the failure, possibly none.
 */
package de.ixnelin.wme.ui.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import de.ixnelin.wme.business.ImageFormat;
import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * asynchronous task for Gallery overview
 */
public class GalleryTask extends AsyncTask<CharSequence, Integer, List<Bitmap>> {
	List<Bitmap> result = new ArrayList<Bitmap>();
	List<String> photoIds = new ArrayList<String>();
	Context context;
	String userId;
	Exception error;

	public GalleryTask(Context c) {
		this.context = c;
		SharedPreferences prefs = context.getSharedPreferences("photonSettings",
				Context.MODE_PRIVATE);
		userId = prefs.getString("loggedInUserId", "1");
	}

	@Override
	protected List<Bitmap> doInBackground(CharSequence... params) {

		DataService service = null;
		try {
			service = JSONDataService.getInstance();
		} catch (IOException ex) {
			doErrorHandling(ex);
			return result;
		}

		try {
			photoIds = service.getPhotoIdsFromUser(userId);
			// Images are appended in the order of photoIds, so index i of result matches index i
			// of photoIds up to the first failure.
			for (int i = 0; i < photoIds.size(); i++) {
				result.add(service.requestSingleImage(photoIds.get(i),
						ImageFormat.SMALL_SIZE));
			}

		} catch (Exception ex) {
			doErrorHandling(ex);
		}
		return result;
	}

	private void doErrorHandling(Exception ex) {
		error = ex;
	}

	// toasts can only be shown from the main thread
	@Override
	protected void onPostExecute(List<Bitmap> loaded) {
		// Only the error is handled here; the loaded list is left untouched.
		if (error != null) {
			Toast t = Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT);
			t.show();
		}
	}
}
