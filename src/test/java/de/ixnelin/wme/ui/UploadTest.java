/*
 * Walks both ways into an upload, picking an existing picture and shooting a new one, which each
 * end in the same upload form. The shared helper fills that form, optionally waits for a location,
 * uploads, and reads the new photo back from the server through the id the app leaves in the
 * preferences. The pick test also checks the notification each upload posts. The shoot test checks
 * that the form's location listener is removed when the form is left.
 */
package de.ixnelin.wme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;

import de.ixnelin.wme.R;
import de.ixnelin.wme.ServerTestCase;
import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.net.JSONDataService;
import de.ixnelin.wme.ui.util.TagUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UploadTest extends ServerTestCase {

	/** Fills the upload form, uploads and returns the new photo's info from the server. */
	private static ImageInfo upload(Intent intent, boolean withLocation) throws Exception {
		// The form must already show a preview of the picture it was given before anything is
		// typed.
		UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class, intent).setup().get();
		assertNotNull(((ImageView) upload.findViewById(R.id.previewImgView)).getDrawable());
		type(upload, R.id.photoNameTxt, "Beach");
		type(upload, R.id.photoDescTxt, "At the beach");
		type(upload, R.id.photoTagsTxt, "sea, sun");
		type(upload, R.id.photoApertureTxt, "f/4");
		type(upload, R.id.photoFocallengthTxt, "50mm");
		type(upload, R.id.photoExposuretimeTxt, "1/125");
		if (withLocation) {
			((CheckBox) upload.findViewById(R.id.includeGeoInfoCheck)).setChecked(true);
			assertFalse(upload.findViewById(R.id.uploadPhotoBtn).isEnabled());
			LocationManager lm = (LocationManager) upload.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).simulateLocation(location(51.05, 13.74));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(upload.findViewById(R.id.uploadPhotoBtn).isEnabled());
		}
		// The second upload reuses this helper. Without the reset, the first upload's toast would
		// end the wait at once.
		ShadowToast.reset();
		upload.findViewById(R.id.uploadPhotoBtn).performClick();
		waitFor(() -> "Upload complete".equals(ShadowToast.getTextOfLatestToast()));
		// The new photo's id is read from the "uploadedPhotoId" preference, where the app leaves
		// it after an upload.
		ImageInfo info = JSONDataService.getInstance().requestSingleImageInfo(
				prefs().getString("uploadedPhotoId", null));
		assertEquals("Beach", info.getTitle());
		assertEquals("At the beach", info.getDescription());
		assertEquals("sea, sun", TagUtils.getTagsAsString(info.getTags()));
		assertEquals("f/4", info.getAperture());
		assertEquals("50mm", info.getFocalLength());
		assertEquals("1/125", info.getExposure());
		return info;
	}

	@Test
	public void pickedPhotoIsUploadedAndItsNotificationOpensTheDetails() throws Exception {
		String author = logIn("ida").getId();
		// The picture is written to the cache directory as a PNG, so the pick result can point at
		// a real file through a file URI.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		image(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		PickPhotoActivity pick = Robolectric.setupActivity(PickPhotoActivity.class);
		pick.findViewById(R.id.pickBtn).performClick();
		Intent picker = shadowOf(pick).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// Answers the picker as a gallery app would, with the file's URI as data.
		// UriUtils.getFilenameFromUri answers a file URI from its own path, with no media store
		// query.
		shadowOf(pick).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(((ImageView) pick.findViewById(R.id.pickedPhotoView)).getDrawable() instanceof BitmapDrawable);
		pick.findViewById(R.id.uploadPickedBtn).performClick();
		Intent next = shadowOf(pick).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("fromSDCard", false));

		// The location box was left unchecked, so the photo carries no location.
		ImageInfo info = upload(next, false);
		assertEquals(author, info.getAuthor().getId());
		assertEquals(null, info.getLocation());
		// Uploading from the same intent again gives a second photo with its own id, so the two
		// notifications can be told apart.
		ImageInfo second = upload(next, false);

		// each upload's notification opens its own photo
		NotificationManager nm = (NotificationManager) pick.getSystemService(Context.NOTIFICATION_SERVICE);
		Set<String> opened = new HashSet<String>();
		for (Notification notification : shadowOf(nm).getAllNotifications()) {
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(PhotoDetailActivity.class.getName(), tap.getComponent().getClassName());
			opened.add(tap.getStringExtra("photoId"));
		}
		// The set of photo ids that the notifications open must equal exactly the two uploaded
		// ids.
		assertEquals(new HashSet<String>(Arrays.asList(info.getId(), second.getId())), opened);
	}

	@Test
	public void shotPhotoIsStoredAndUploadedWithTheLocation() throws Exception {
		logIn("jack");
		ShootPhotoActivity shoot = Robolectric.setupActivity(ShootPhotoActivity.class);
		shoot.findViewById(R.id.shootBtn).performClick();
		Intent camera = shadowOf(shoot).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries the picture as a bitmap in the "data" extra. The screen must
		// write it to tmp.png in external storage before the upload is offered.
		shadowOf(shoot).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", image(Color.GREEN)));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "tmp.png").length() > 0);
		shoot.findViewById(R.id.uploadShotBtn).performClick();

		Intent form = shadowOf(shoot).getNextStartedActivity();
		ImageInfo info = upload(form, true);
		// The stored location is in microdegrees: 51.05 and 13.74 become 51050000 and 13740000.
		assertEquals(51050000, info.getLocation().getLatitudeE6());
		assertEquals(13740000, info.getLocation().getLongitudeE6());

		// leaving the form with back stops the location updates
		ActivityController<UploadImageActivity> left = Robolectric.buildActivity(UploadImageActivity.class, form).setup();
		LocationManager lm = (LocationManager) left.get().getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
		left.get().onBackPressed();
		left.pause().stop().destroy();
		assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
	}
}
