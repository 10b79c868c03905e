/*
 * Runs the app once on the host. It starts the photo server from connection.properties, finds the
 * launcher activity by asking the package manager for the MAIN/LAUNCHER intent of de.ixnelin.wme,
 * and builds that activity through its lifecycle. It then prints the visible text of the view tree
 * and renders the window into a 480 by 800 PNG.
 */
package de.ixnelin.wme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photoserver.PhotoServer;

/**
 * Starts the photo server stand-in and the app as its users do, through the launcher activity, prints what the first screen
 * shows and saves a screenshot of it to target/start-screen.png. Run by the README's start
 * command, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PhotoServer server = ServerTestCase.startPhotoServer();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("de.ixnelin.wme");
		// Takes the first match. With no launcher activity declared, get(0) throws
		// IndexOutOfBoundsException.
		String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0).activityInfo.name;
		// setup() runs create, start, post-create, resume and visible, so the printed screen shows
		// what onCreate filled in, e.g. the stored user on the login screen.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher).asSubclass(Activity.class)).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + launcher + " (" + activity.getTitle() + ")");
		print(root);

		// The decor view is measured and laid out at a fixed 480 by 800 pixels before drawing; an
		// unmeasured view would draw at size zero.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target directory must exist or
		// the constructor throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start-screen.png");
		server.stop();
	}

	private static void print(View view) {
		// Views that are invisible or gone are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is checked first because it is a TextView subclass. Fields print even when
		// empty, as "[field]" followed by nothing.
		if (view instanceof EditText) {
			System.out.println("  [field] " + ((EditText) view).getText());
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
