/*
 * Deletes one image on the server by the id given as the first argument and reports the outcome in
 * a toast. The service is fetched in the constructor, and a failure there leaves it null, so the
 * deletion counts as failed.
 */
package de.ixnelin.wme.ui.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * asynchronous task for deleting images
 */
public class DeleteImageTask extends AsyncTask<String, Integer, Void> {
	private Context context;
	private DataService dataService;
	private boolean result;

	public DeleteImageTask(Context c) {
		this.context = c;
		try {
			dataService = JSONDataService.getInstance();
		} catch (IOException ex) {
			Log.w("IOException", ex.getMessage(), ex);
		}
	}

	@Override
	protected Void doInBackground(String... args) {
		try {
			// result stays false when the service is missing, the service returns false or a
			// network exception is thrown.
			result = dataService != null && dataService.deleteSingleImage(args[0]);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	// toasts can only be shown from the main thread
	@Override
	protected void onPostExecute(Void unused) {
		Toast t;
		// result was written by doInBackground and is read here on the main thread after it has
		// finished.
		if (result) {
			t = Toast.makeText(context, "Das bild wurde geloescht",
					Toast.LENGTH_SHORT);
			t.show();
		} else {
			t = Toast.makeText(context,
					"Das bild wurde nicht geloescht", Toast.LENGTH_SHORT);
			t.show();
		}
	}

}
