/*
 * Logs a user in from a username and password, with a progress dialog shown while the request
 * runs. An exception from fetching the service in the constructor, or from the login call, is kept
 * in exception; onPostExecute checks it before the returned User. On success the username and user
 * id are stored in the "photonSettings" preferences, where the other tasks read loggedInUserId,
 * and the dashboard is started.
 */
package de.ixnelin.wme.ui.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.User;
import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;
import de.ixnelin.wme.net.UnexpectedResponseException;
import de.ixnelin.wme.ui.DashboardActivity;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.client.ClientProtocolException;

public class LoginTask extends AsyncTask<CharSequence, Integer, User> {
	private String password = "";
	private Context context;
	private DataService service;
	private ProgressDialog pd;
	private Exception exception;

	public LoginTask(Context c) {
		this.context = c;
		pd = new ProgressDialog(context);
		try {
			service = JSONDataService.getInstance();
		} catch (IOException ex) {
			Log.w("IOException", ex.getMessage(), ex);
			exception = ex;
		}
	}

	@Override
	protected void onPostExecute(User result) {
		if (pd.isShowing())
			pd.dismiss();
		
		Toast t;
		if (exception != null) {
			// SocketException, a kind of IOException, gets the generic network message; any other
			// exception shows its own message.
			if (exception instanceof SocketException)
				t = Toast.makeText(context,
						R.string.network_unreachable, Toast.LENGTH_SHORT);
			else {
				t = Toast.makeText(context, exception.getMessage(),
						Toast.LENGTH_SHORT);
			}
		} else if (result == null) {
			// A null User without an exception means login returned no user, or doInBackground got
			// other than two arguments.
			t = Toast.makeText(context, R.string.login_error,
					Toast.LENGTH_SHORT);
		} else {
			SharedPreferences settings = context.getSharedPreferences(
					"photonSettings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("lastUser", result.getUsername());
			// Any stored password is removed; only the username is kept.
			editor.remove("lastPass");
			editor.putString("loggedInUserId", result.getId());

			// commit writes synchronously and reports failure, which is only logged; the dashboard
			// still starts.
			if (!editor.commit())
				Log.w("SharedPreferences.Editor",
						"Editor wasn't able to commit");

			t = Toast.makeText(context, R.string.login_success,
					Toast.LENGTH_SHORT);
			Intent i = new Intent(context, DashboardActivity.class);
			// The context may not be an Activity, and starting an activity from such a context
			// requires a new task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		t.show();
	}

	@Override
	protected void onPreExecute() {
		pd.setIndeterminate(true);
		pd.setMessage(context.getString(R.string.login_running));
		pd.show();
	}

	@Override
	protected User doInBackground(CharSequence... params) {
		// Expects exactly username and password. When the service is missing, the constructor has
		// already recorded the exception that onPostExecute shows.
		if (params.length != 2 || service == null)
			return null;

		User result = null;
		String uname = params[0].toString();
		this.password = params[1].toString();

		try {
			result = service.login(uname, password);
		} catch (ClientProtocolException ex) {
			exception = ex;
		} catch (IOException ex) {
			exception = ex;
		} catch (UnexpectedResponseException ex) {
			exception = ex;
		}
		return result;
	}
}
