/*
 * Creates a new user account on the server from a username, a password and its confirmation, and
 * reports the outcome in a toast. doInBackground checks the argument count and whether the
 * passwords match before calling the service. Every failure ends up in the exception field, which
 * onPostExecute checks first and getException exposes to callers. Registering does not log the
 * user in or write any preferences.
 */
package de.ixnelin.wme.ui.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.DuplicateUserException;
import de.ixnelin.wme.business.User;
import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;
import de.ixnelin.wme.net.UnexpectedResponseException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * asynchronous task for registering a new user on the server.
 */
public class RegisterTask extends AsyncTask<CharSequence, Integer, User> {
	private String username;
	private String password;
	private Context context;
	private DataService service;
	private Exception exception;

	// even if this.execute(new CharSequence[0]); is done a vararg is generated
	// and the Size of the array is zero.

	public RegisterTask(Context c) {
		this.context = c;
		try {
			service = JSONDataService.getInstance();
		} catch (IOException ex) {
			Log.w("IOException", ex.getMessage(), ex);
			exception = ex;
		}
	}

	@Override
	protected User doInBackground(CharSequence... params) {
		// complain if someone uses the task wrong
		if (params.length != 3 || service == null) {
			return null;
		} else {
			this.username = params[0].toString();
			this.password = params[1].toString();
			String passwordConfirm = params[2].toString();
			// A mismatch is caught locally, before any network call, and its text comes from the
			// password_mismatch resource.
			if (!this.password.equals(passwordConfirm)) {
				// TODO: own exceptions!!!
				this.exception = new Exception(
						context.getString(R.string.password_mismatch));
				return null;
			} else {

				User newUser = null;
				try {
					newUser = service.createUser(username, password);
				} catch (ClientProtocolException ex) {
					this.exception = ex;
				} catch (IOException ex) {
					this.exception = ex;
				} catch (UnexpectedResponseException ex) {
					this.exception = ex;
				} catch (AssertionError ex) {
					// AssertionError is an Error, not an Exception, so only its message is carried
					// into a plain Exception for the toast.
					this.exception = new Exception(ex.getMessage());
				} catch (DuplicateUserException ex) {
					this.exception = ex;
				}
				return newUser;
			}
		}
	}

	/**
	 * sends toast back to register screen according result
	 */
	@Override
	protected void onPostExecute(User result) {
		Toast t;
		if (this.exception != null) {
			// Every exception message is shown with an "Error: " prefix. A null result without an
			// exception means a wrong argument count or that createUser returned null.
			t = Toast.makeText(context,
					"Error: " + this.exception.getMessage(), Toast.LENGTH_SHORT);
		} else if (result == null) {
			t = Toast.makeText(context, R.string.register_error,
					Toast.LENGTH_SHORT);
		} else {
			t = Toast.makeText(context, R.string.register_success,
					Toast.LENGTH_SHORT);
		}
		t.show();
	}

	/**
	 * Lets a caller find out after the task ends why registration failed; null when no failure was
	 * recorded.
	 */
	public Exception getException() {
		return exception;
	}
}
