/*
 * Login screen that fills the username and password fields, then reacts to two buttons. The login
 * button starts a LoginTask with the two field contents; the register button opens
 * RegisterActivity. With a username extra only the username is filled; otherwise both fields come
 * from the photonSettings preferences, and each is empty when nothing was stored.
 */
package de.ixnelin.wme.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.ixnelin.wme.R;
import de.ixnelin.wme.ui.tasks.LoginTask;

/**
 * Login screen and launcher. The fields are filled from the "username" extra, else from the
 * last successful login.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private EditText usernameTxt;
	private EditText passwordTxt;
	private Button loginBtn;
	private Button registerBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		usernameTxt = (EditText) findViewById(R.id.usernameTxt);
		passwordTxt = (EditText) findViewById(R.id.passwordTxt);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);

		// Masks the typed password characters.
		passwordTxt.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		SharedPreferences settings = getSharedPreferences("photonSettings", MODE_PRIVATE);
		// An incoming username extra wins, and the password field is then left empty rather than
		// filled from the stored password.
		if (getIntent().hasExtra("username")) {
			usernameTxt.setText(getIntent().getStringExtra("username"));
		} else {
			usernameTxt.setText(settings.getString("lastUser", ""));
			passwordTxt.setText(settings.getString("lastPass", ""));
		}

		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == loginBtn) {
			LoginTask task = new LoginTask(this);
			// Passes the two Editables in username, password order.
			task.execute(usernameTxt.getText(), passwordTxt.getText());
		}
		// A view matches at most one button, so at most one of the two branches runs.
		if (view == registerBtn) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		}
	}
}
