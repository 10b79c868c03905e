/*
 * Drives the login, registration and dashboard screens against the photo server started for each
 * test, then checks the results on the server and in the shared preferences. Registration is
 * checked right after the main looper idles. Login finishes in the background, so its helper waits
 * for a toast instead.
 */
package de.ixnelin.wme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import de.ixnelin.wme.R;
import de.ixnelin.wme.ServerTestCase;
import de.ixnelin.wme.net.JSONDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTestCase {

	/**
	 * Fills in and submits the registration form, then returns the intent for the screen it
	 * started. It returns null when no screen was started, which the tests read as a refused
	 * registration. Idling the main looper once lets the click's work and its toast finish before
	 * the caller checks them.
	 */
	private static Intent register(String name, String password, String confirmation) {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		type(activity, R.id.regUsernameTxt, name);
		type(activity, R.id.regPasswordTxt, password);
		type(activity, R.id.regConfirmPasswordTxt, confirmation);
		activity.findViewById(R.id.regRegisterBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void registerCreatesTheUserAndOpensLoginWithTheName() throws Exception {
		// A successful registration must lead to the login screen with the new name already in its
		// username field. The started intent is therefore replayed into a new login screen and
		// read back.
		Intent next = register("alice", "secret", "secret");

		assertTrue(JSONDataService.getInstance().userExists("alice"));
		assertEquals("You are registered and can log in now", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("alice", text(login, R.id.usernameTxt));
	}

	@Test
	public void registerRefusesMismatchTakenAndShortNames() throws Exception {
		assertNull(register("carol", "secret", "other"));
		assertEquals("Error: The passwords do not match", ShadowToast.getTextOfLatestToast());
		assertFalse(JSONDataService.getInstance().userExists("carol"));

		// The name is taken beforehand, directly through the service. The later failed login with
		// the second password shows that the existing account kept its first password.
		JSONDataService.getInstance().createUser("dave", "secret");
		assertNull(register("dave", "secret2", "secret2"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
		assertNull(JSONDataService.getInstance().login("dave", "secret2"));

		// A two-character name and a two-character password are each refused, matching the minimum
		// of three named in the messages. Neither account is created.
		assertNull(register("ed", "secret", "secret"));
		assertEquals("Error: Username must at least be 3 characters long", ShadowToast.getTextOfLatestToast());
		assertNull(register("eddy", "pw", "pw"));
		assertEquals("Error: Password must at least be 3 characters long", ShadowToast.getTextOfLatestToast());
		assertFalse(JSONDataService.getInstance().userExists("ed"));
		assertFalse(JSONDataService.getInstance().userExists("eddy"));
	}

	/**
	 * Clearing the toasts before the click makes the wait below end on this login's own message
	 * rather than on one left from earlier.
	 */
	private MainActivity logInWith(String name, String password) throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		type(activity, R.id.usernameTxt, name);
		type(activity, R.id.passwordTxt, password);
		ShadowToast.reset();
		activity.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return activity;
	}

	@Test
	public void loginSavesTheUserAndOpensTheDashboard() throws Exception {
		String id = JSONDataService.getInstance().createUser("frank", "secret").getId();
		MainActivity activity = logInWith("frank", "secret");

		assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
		assertEquals(id, prefs().getString("loggedInUserId", null));
		assertEquals("frank", prefs().getString("lastUser", null));
		// Only the name is remembered for the next visit, never the password.
		assertNull(prefs().getString("lastPass", null));
		assertEquals(DashboardActivity.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// A new login screen fills its username from the remembered name and leaves the password
		// empty. Its register button then opens the registration screen.
		MainActivity again = Robolectric.setupActivity(MainActivity.class);
		assertEquals("frank", text(again, R.id.usernameTxt));
		assertEquals("", text(again, R.id.passwordTxt));
		again.findViewById(R.id.registerBtn).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsLoginErrorAndSavesNothing() throws Exception {
		JSONDataService.getInstance().createUser("gina", "secret");
		logInWith("gina", "wrong");

		assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getString("loggedInUserId", null));
		assertNull(prefs().getString("lastUser", null));
	}

	@Test
	public void dashboardButtonsOpenTheirScreensAndLogoutForgetsTheUser() throws Exception {
		logIn("henry");
		DashboardActivity dash = Robolectric.setupActivity(DashboardActivity.class);
		// Buttons and target screens are paired by index. Logout comes last, so the final check
		// that the stored user id is gone rests on it alone.
		int[] buttons = { R.id.dashSearch, R.id.dashView, R.id.dashUpload, R.id.dashShoot, R.id.dashLocation,
				R.id.dashLogout };
		Class<?>[] screens = { SearchActivity.class, SlideshowActivity.class, PickPhotoActivity.class,
				ShootPhotoActivity.class, PhotonGuideActivity.class, MainActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			dash.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
		}
		assertNull(prefs().getString("loggedInUserId", null));
	}
}
