/*
 * Posts a comment on a photo off the main thread, framed by an indeterminate progress dialog that
 * onPreExecute shows and onPostExecute dismisses. The result is the created Comment, or null on a
 * wrong argument count or any service exception, so callers treat null as failure.
 */
package de.ixnelin.wme.ui.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.Comment;
import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;

/**
 * asynchronous task for posting comments
 */
public class AddCommentTask extends AsyncTask<String, Integer, Comment> {

	private Context context;
	private ProgressDialog pd;

	public AddCommentTask(Context c) {
		this.context = c;
		this.pd = new ProgressDialog(context);
	}

	@Override
	protected void onPostExecute(Comment result) {
		if (pd.isShowing())
			pd.dismiss();
	}

	@Override
	protected void onPreExecute() {
		pd.setIndeterminate(true);
		pd.setMessage(context.getString(R.string.comment_adding));
		pd.show();
	}

	@Override
	protected Comment doInBackground(String... params) {
		// You called this task with wrong parameters
		if (params.length != 3)
			return null;

		// Expects exactly the photo id, the title and the comment text, in that order.
		String photoId = params[0];
		String title = params[1];
		String comment = params[2];
		
		SharedPreferences prefs = context.getSharedPreferences("photonSettings",
				Context.MODE_PRIVATE);
		// Reads the id that LoginTask stores after a successful login; "1" is used when none is
		// stored.
		String userId = prefs.getString("loggedInUserId", "1");

		Comment result = null;

		try {
			DataService service = JSONDataService.getInstance();
			result = service.addImageComment(photoId, userId, title, comment);
		} catch (Exception e) {
			// We just return a null.
		}

		return result;
	}
}
