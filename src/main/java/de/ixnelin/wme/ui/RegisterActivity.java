/*
 * Registration form that masks both password fields. The register button runs RegisterTask with
 * the username, password and confirmation and waits for the result. A returned User opens
 * MainActivity with the username as an extra. A null result, an interrupted task or a failed task,
 * which is only logged, leaves the user on the form.
 */
package de.ixnelin.wme.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.User;
import de.ixnelin.wme.ui.tasks.RegisterTask;

import java.util.concurrent.ExecutionException;

public class RegisterActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		final EditText usernameTxt = (EditText) findViewById(R.id.regUsernameTxt);
		final EditText passwordTxt = (EditText) findViewById(R.id.regPasswordTxt);
		final EditText confirmPasswordTxt = (EditText) findViewById(R.id.regConfirmPasswordTxt);

		Button registerBtn = (Button) findViewById(R.id.regRegisterBtn);

		passwordTxt.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		confirmPasswordTxt.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		// Each field gets its own DefaultValueListener instance for clicks.
		usernameTxt.setOnClickListener(new DefaultValueListener());
		passwordTxt.setOnClickListener(new DefaultValueListener());
		confirmPasswordTxt.setOnClickListener(new DefaultValueListener());

		registerBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RegisterTask task = new RegisterTask(
						getApplicationContext());
				// The field contents go to the task in the order username, password, confirmation,
				// and the task reads them in that order.
				task.execute(usernameTxt.getText(), passwordTxt.getText(),
						confirmPasswordTxt.getText());
				User u = null;
				try {
					// get() holds the click handler until the task finishes; after an interruption
					// or a failure that is only logged, u stays null and nothing is started.
					u = task.get();
				} catch (InterruptedException ex) {
					Log.w("InterruptedException", ex.getMessage(), ex);
				} catch (ExecutionException ex) {
					Log.w("ExecutionException", ex.getMessage(), ex);
				}

				// register successful
				if (u != null) {
					Intent intent = new Intent(RegisterActivity.this,
							MainActivity.class);
					intent.putExtra("username", u.getUsername());
					startActivity(intent);
				}
			}

		});
	}
}
