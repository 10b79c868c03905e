/*
 * Runs a text search on the server and returns matching image infos sorted by rating, with a
 * progress dialog open during the request. Failures are stored in exception and turned into a
 * toast by onPostExecute: a SocketException gets the network message, and any other exception
 * shows its own message.
 */
package de.ixnelin.wme.ui.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.business.SortCriteria;
import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * asynchronous search task.
 */
public class SearchTask extends AsyncTask<CharSequence, Integer, List<ImageInfo>> {

	private String searchTerm;
	private Context context;
	private ProgressDialog pd;
	private Exception exception;

	public SearchTask(Context c) {
		this.context = c;
		this.pd = new ProgressDialog(context);
	}

	@Override
	protected List<ImageInfo> doInBackground(CharSequence... params) {

		if (params.length < 1) {
			// Returns null only when no search term was given.
			return null;
		}

		this.searchTerm = params[0].toString();

		DataService service = null;
		try {
			service = JSONDataService.getInstance();
		} catch (IOException ex) {
			doErrorHandling(ex);
			// A service failure yields an empty list, so callers see no results rather than null.
			return new ArrayList<ImageInfo>();
		}

		List<ImageInfo> result = new ArrayList<ImageInfo>();
		try {
			// No geographic frame is passed, so the search uses the term alone; if the request
			// throws, the empty list created above is returned.
			result = service.requestSearchResultImageInfo(null, null,
					SortCriteria.SORT_BY_RATING, this.searchTerm, 0, 0);
		} catch (Exception e) {
			this.exception = e;
		}

		return result;
	}

	@Override
	protected void onPreExecute() {
		pd.setIndeterminate(true);
		pd.setMessage(context.getString(R.string.search_running));
		pd.show();
	}

	@Override
	protected void onPostExecute(List<ImageInfo> result) {
		if (pd.isShowing())
			pd.dismiss();
		if (this.exception != null
				&& this.exception instanceof SocketException) {
			Toast t = Toast.makeText(this.context,
					R.string.network_unreachable, Toast.LENGTH_SHORT);
			t.show();
		} else if (this.exception != null) {
			Toast t = Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT);
			t.show();
		}
	}

	// toasts can only be shown from the main thread, so onPostExecute shows this one
	private void doErrorHandling(Exception ex) {
		this.exception = ex;
		return;
	}
}
