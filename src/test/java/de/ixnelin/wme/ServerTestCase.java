package de.ixnelin.wme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import de.ixnelin.wme.business.User;
import de.ixnelin.wme.net.JSONDataService;

import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photoserver.PhotoServer;

/**
 * Runs each test against a fresh photo server stand-in on the host and port of
 * connection.properties.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected PhotoServer server;

	@Before
	public void startServer() throws Exception {
		server = startPhotoServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public static PhotoServer startPhotoServer() throws Exception {
		Properties props = new Properties();
		props.load(JSONDataService.class.getResourceAsStream("connection.properties"));
		return PhotoServer.start(props);
	}

	/** Runs the main looper until the condition holds, as the app's tasks finish in the background. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("photonSettings", Context.MODE_PRIVATE);
	}

	/** Registers a user on the server and stores it as logged in, as a successful login does. */
	protected static User logIn(String username) throws Exception {
		User user = JSONDataService.getInstance().createUser(username, "secret");
		prefs().edit().putString("loggedInUserId", user.getId()).commit();
		return user;
	}
}
