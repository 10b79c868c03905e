/*
 * Exercises the photo details screen and the screens reached from it: editing, deleting, sharing,
 * commenting and the own-photo slideshow. Photos, ratings and comments are mostly put on the
 * server through the service first. Each details screen is then built from an intent that carries
 * only the photo id, and checks read its views and the server's answers afterwards.
 */
package de.ixnelin.wme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import de.ixnelin.wme.R;
import de.ixnelin.wme.ServerTestCase;
import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.business.User;
import de.ixnelin.wme.net.JSONDataService;
import de.ixnelin.wme.ui.util.TagUtils;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class PhotoDetailTest extends ServerTestCase {

	/**
	 * Runs a details screen through its full start-up for the given id, passed in the "photoId"
	 * extra.
	 */
	private static ActivityController<PhotoDetailActivity> details(String photoId) {
		Intent intent = new Intent().putExtra("photoId", photoId);
		return Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup();
	}

	@Test
	public void detailsShowFieldsRatingCommentsAndMap() throws Exception {
		User author = logIn("kate");
		String id = upload(author, "Harbour", location(51.05, 13.74));
		JSONDataService service = JSONDataService.getInstance();
		// Three ratings of 3, 4 and 4 sum to 11. The screen is expected to show 4 together with
		// the count 3.
		for (int value : new int[] { 3, 4, 4 }) {
			service.addImageRating(id, author.getId(), value);
		}
		service.addImageComment(id, author.getId(), "Wow", "Lovely light");

		PhotoDetailActivity a = details(id).get();
		assertEquals("Harbour", text(a, R.id.titleAndNameTxt));
		assertTrue(text(a, R.id.authorAndDateTxt).startsWith("uploaded by kate at "));
		assertEquals("About Harbour", text(a, R.id.descTxt));
		assertEquals("Tags: sea, sun", text(a, R.id.tagsTxt));
		assertEquals("4 (3 ratings)", text(a, R.id.ratingTxt));
		assertEquals("f/2.8", text(a, R.id.apertureTxt));
		assertEquals("35mm", text(a, R.id.focallengthTxt));
		assertEquals("1/250", text(a, R.id.exposuretimeTxt));
		assertEquals("Comments (1)", text(a, R.id.commentsTxt));
		ListView comments = (ListView) a.findViewById(R.id.commentsList);
		View row = comments.getAdapter().getView(0, null, comments);
		assertTrue(((TextView) row.findViewById(R.id.headlineTxt)).getText().toString().startsWith("kate wrote at "));
		assertEquals("Wow", ((TextView) row.findViewById(R.id.titleTxt)).getText().toString());
		assertEquals("Lovely light", ((TextView) row.findViewById(R.id.contentTxt)).getText().toString());
		// The map centre is given in microdegrees: 51.05 degrees times 1,000,000 gives 51050000,
		// and 13.74 gives 13740000.
		MapView map = (MapView) a.findViewById(R.id.locationMap);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(51050000, map.getMapCenter().getLatitudeE6());
		assertEquals(13740000, map.getMapCenter().getLongitudeE6());

		// A photo without description, tags, location or camera values checks the empty case. It
		// should show no map, no description line, and zero ratings displayed as 0.
		String plain = service.uploadImage(image(0xff00ff00), "Plain", null, null, null, null, null, null, author);
		PhotoDetailActivity b = details(plain).get();
		assertEquals(View.GONE, b.findViewById(R.id.locationMap).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.descTxt).getVisibility());
		assertEquals("0 (0 ratings)", text(b, R.id.ratingTxt));
	}

	@Test
	public void authorEditsAndDeletesThroughTheMenu() throws Exception {
		String id = upload(logIn("liam"), "Old", null);
		PhotoDetailActivity a = details(id).get();
		RoboMenu menu = new RoboMenu(a);
		// The author's menu offers editing but no sharing.
		a.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.detEditMenu));
		assertNull(menu.findItem(R.id.detShareMenu));

		shadowOf(a).clickMenuItem(R.id.detEditMenu);
		// The edit form is built from the intent that the menu item started. It is expected to
		// show the tags joined by a comma and a space.
		EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Old", text(edit, R.id.editPhotoTitleTxt));
		assertEquals("sea, sun", text(edit, R.id.editPhotoTagsTxt));
		type(edit, R.id.editPhotoTitleTxt, "New");
		type(edit, R.id.editPhotoTagsTxt, "snow, ice");
		type(edit, R.id.editPhotoApertureTxt, "f/8");
		edit.findViewById(R.id.updatePhotoBtn).performClick();
		// Saving runs in the background, so the test waits for the confirmation toast before
		// asking the server.
		waitFor(() -> "The photo was updated".equals(ShadowToast.getTextOfLatestToast()));
		ImageInfo info = JSONDataService.getInstance().requestSingleImageInfo(id);
		assertEquals("New", info.getTitle());
		assertEquals("snow, ice", TagUtils.getTagsAsString(info.getTags()));
		assertEquals("f/8", info.getAperture());

		// Deletion is checked straight after the click, with no wait. Afterwards, a details screen
		// for the removed id builds no menu at all.
		shadowOf(a).clickMenuItem(R.id.detDeleteMenu);
		assertNull(JSONDataService.getInstance().requestSingleImageInfo(id));
		PhotoDetailActivity gone = details(id).get();
		assertFalse(gone.onCreateOptionsMenu(new RoboMenu(gone)));
	}

	@Test
	public void othersShareTitleAndLinkFromMenuAndLongClick() throws Exception {
		String id = upload(logIn("mia"), "Sunset", null);
		// Logging in as a second user makes the viewer someone other than the author, so no edit
		// item is offered.
		logIn("noah");
		PhotoDetailActivity a = details(id).get();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.detEditMenu));

		shadowOf(a).clickMenuItem(R.id.detShareMenu);
		a.findViewById(R.id.detailImageView).performLongClick();
		// The menu item and the long click each start one chooser, and both are read here in turn.
		// The shared text is the title, a colon and the photo's image link on the server.
		for (int i = 0; i < 2; i++) {
			Intent chooser = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("Sunset: http://.*/photos\\?id=" + id + "&format=img"));
		}
	}

	@Test
	public void commentNeedsFiveCharactersAndShowsInTheDetails() throws Exception {
		String id = upload(logIn("olga"), "Tower", null);
		ActivityController<PhotoDetailActivity> detail = details(id);
		detail.get().findViewById(R.id.addCommentBtn).performClick();
		Intent intent = shadowOf(detail.get()).getNextStartedActivity();
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, intent).setup().get();
		// The comment "Nice" has four characters and is refused, with nothing stored on the
		// server. The later "Nice view", with nine characters, is accepted.
		type(write, R.id.titleTxt, "Hi");
		type(write, R.id.commentTxt, "Nice");
		write.findViewById(R.id.addCommentBtn).performClick();
		assertEquals("A comment needs at least 5 characters", ShadowToast.getTextOfLatestToast());
		assertEquals(0, JSONDataService.getInstance().requestImageComments(id).size());

		type(write, R.id.commentTxt, "Nice view");
		// Holding the background task shows that the comment screen stays open until the comment
		// is stored. It closes only after the latch is released and the task has run.
		CountDownLatch add = holdTasks();
		write.findViewById(R.id.addCommentBtn).performClick();
		assertFalse(write.isFinishing());
		add.countDown();
		waitFor(write::isFinishing);
		// Pausing and resuming the details screen is expected to reload its comments, which brings
		// the new count into view.
		detail.pause().resume();
		assertEquals("Comments (1)", text(detail.get(), R.id.commentsTxt));
		assertEquals("Nice view", JSONDataService.getInstance().requestImageComments(id).get(0).getComment());
	}

	@Test
	public void slideshowShowsOwnPhotosOrSendsToTheDashboard() throws Exception {
		User user = logIn("paul");
		// A logged-in user with no photos gets a toast and is sent back to the dashboard.
		SlideshowActivity empty = Robolectric.setupActivity(SlideshowActivity.class);
		assertEquals("You have no photos yet", ShadowToast.getTextOfLatestToast());
		assertEquals(DashboardActivity.class.getName(),
				shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

		// Another user's photo is uploaded first, and the stored login is then set back directly.
		// The gallery must leave that photo out and count only the two own uploads.
		upload(logIn("quinn"), "Not mine", null);
		prefs().edit().putString("loggedInUserId", user.getId()).commit();
		upload(user, "One", null);
		String second = upload(user, "Two", null);
		SlideshowActivity show = Robolectric.setupActivity(SlideshowActivity.class);
		Gallery gallery = (Gallery) show.findViewById(R.id.slideshowGal);
		assertEquals(2, gallery.getAdapter().getCount());
		// Tapping position 1 must open the second own upload, so the gallery keeps these two
		// photos in upload order.
		gallery.performItemClick(null, 1, 1);
		Intent next = shadowOf(show).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(second, next.getStringExtra("photoId"));
	}
}
