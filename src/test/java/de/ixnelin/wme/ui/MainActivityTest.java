/*
 * Checks, without a server, that the login screen lays out both input fields and both buttons with
 * their captions.
 */
package de.ixnelin.wme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.EditText;

import de.ixnelin.wme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithFieldsAndButtons() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertNotNull((EditText) activity.findViewById(R.id.usernameTxt));
		assertNotNull((EditText) activity.findViewById(R.id.passwordTxt));
		// Captions are compared as text, so changing the button strings breaks this test.
		assertEquals("Log in", ((Button) activity.findViewById(R.id.loginBtn)).getText().toString());
		assertEquals("Register", ((Button) activity.findViewById(R.id.registerBtn)).getText().toString());
	}
}
