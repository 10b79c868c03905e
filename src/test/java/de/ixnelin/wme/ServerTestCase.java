package de.ixnelin.wme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import de.ixnelin.wme.business.User;
import de.ixnelin.wme.net.JSONDataService;

import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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

	/** Holds the app's background tasks, up to 3 s each, until the returned latch is counted down. */
	protected static CountDownLatch holdTasks() {
		CountDownLatch latch = new CountDownLatch(1);
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
			try {
				latch.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			task.run();
		}).start());
		return latch;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("photonSettings", Context.MODE_PRIVATE);
	}

	/** A small image, one solid colour. */
	protected static Bitmap image(int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	protected static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Puts a photo on the server for the author, as the upload screens do. */
	protected static String upload(User author, String title, Location location) throws Exception {
		return JSONDataService.getInstance().uploadImage(image(Color.BLUE), title, "About " + title,
				Arrays.asList("sea", "sun"), location, "f/2.8", "1/250", "35mm", author);
	}

	/** Registers a user on the server and stores it as logged in, as a successful login does. */
	protected static User logIn(String username) throws Exception {
		User user = JSONDataService.getInstance().createUser(username, "secret");
		prefs().edit().putString("loggedInUserId", user.getId()).commit();
		return user;
	}
}
