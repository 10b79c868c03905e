/*
 * Loads small-size drawables of all photos of the logged-in user for a slideshow, with a progress
 * dialog shown meanwhile. Errors use two fields: doErrorHandling sets both error and exception,
 * while an IOException during loading sets only exception. onPostExecute shows error's message
 * when it is set, and otherwise the generic network message. So a connection failure while
 * downloading gives the network toast, and other failures show their own text.
 */
package de.ixnelin.wme.ui.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Toast;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.ImageFormat;
import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;
import de.ixnelin.wme.net.UnexpectedResponseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * asynchronous task for Slideshow overview
 */
public class SlideshowTask extends
		AsyncTask<CharSequence, Integer, List<Drawable>> {
	private DataService dataService;
	/**
	 * Replaced by the server's id list and returned by getPhotoIds; after a failure it may hold
	 * more ids than imagesList.
	 */
	private List<String> photoIds = new ArrayList<String>();
	private List<Drawable> imagesList = new ArrayList<Drawable>();
	private Context context;
	private ProgressDialog pd;
	private String userId;
	private Exception exception;
	private Exception error;

	public SlideshowTask(Context c) {
		this.context = c;
		this.pd = new ProgressDialog(context);
		SharedPreferences prefs = context.getSharedPreferences("photonSettings",
				Context.MODE_PRIVATE);
		userId = prefs.getString("loggedInUserId", "1");
	}

	@Override
	protected List<Drawable> doInBackground(CharSequence... params) {
		try {
			dataService = JSONDataService.getInstance();
		} catch (IOException ex) {
			ex.printStackTrace();
			doErrorHandling(ex);
			return imagesList;
		}
		try {
			photoIds = dataService.getPhotoIdsFromUser(userId);
			// One request per id: if the third of five fails, the list keeps two drawables while
			// photoIds still has five.
			for (int i = 0; i < photoIds.size(); i++) {
				imagesList.add(dataService.requestSingleDrawable(
						photoIds.get(i), ImageFormat.SMALL_SIZE));
			}
		} catch (ClientProtocolException ex) {
			// ClientProtocolException is a subclass of IOException, so it has to be caught first
			// to get the message toast instead of the network one.
			doErrorHandling(ex);
		} catch (IOException ex) {
			// Only exception is set, which selects the network-unreachable toast.
			this.exception = ex;
		} catch (UnexpectedResponseException ex) {
			doErrorHandling(ex);
		}
		return imagesList;
	}

	public List<String> getPhotoIds() {
		return photoIds;
	}

	// toasts can only be shown from the main thread, so onPostExecute shows this one
	private void doErrorHandling(Exception ex) {
		this.exception = ex;
		this.error = ex;
		return;
	}

	public Exception getException() {
		return exception;
	}

	@Override
	protected void onPostExecute(List<Drawable> result) {
		if (pd.isShowing())
			pd.dismiss();
		if (this.error != null) {
			Toast t = Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT);
			t.show();
		} else if (this.exception != null) {
			Toast t = Toast.makeText(this.context,
					R.string.network_unreachable, Toast.LENGTH_SHORT);
			t.show();
		}
	}

	@Override
	protected void onPreExecute() {
		pd.setIndeterminate(true);
		pd.setMessage(context.getString(R.string.photos_loading));
		pd.show();
	}

}
