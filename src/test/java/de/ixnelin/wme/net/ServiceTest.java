/*
 * Exercises JSONDataService and three background tasks against the photo server that
 * ServerTestCase starts fresh for each test. Tests register users with logIn and put photos up
 * with upload. They then call the service directly and check both its return values and what the
 * server holds afterwards. Two tests add HttpClient request interceptors to the client of the
 * instance returned by getInstance, one to record request URIs and one to fail certain requests.
 * Each removes its interceptor in a finally block so later tests see the client unchanged.
 */
package de.ixnelin.wme.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import de.ixnelin.wme.ServerTestCase;
import de.ixnelin.wme.business.Comment;
import de.ixnelin.wme.business.GeoFrame;
import de.ixnelin.wme.business.ImageFormat;
import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.business.Rating;
import de.ixnelin.wme.business.SortCriteria;
import de.ixnelin.wme.business.User;
import de.ixnelin.wme.ui.tasks.DeleteImageTask;
import de.ixnelin.wme.ui.tasks.GalleryTask;
import de.ixnelin.wme.ui.tasks.SlideshowTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ServiceTest extends ServerTestCase {

	private JSONDataService service() throws Exception {
		return JSONDataService.getInstance();
	}

	@Test
	public void ratingsAreAddedListedAndDeleted() throws Exception {
		User user = logIn("tom");
		String photo = upload(user, "Lake", null);
		// Value 4 is inside the rating range. The returned rating carries its submitter as a user
		// whose username can be read.
		Rating rating = service().addImageRating(photo, user.getId(), 4);
		assertEquals(4, rating.getValue());
		assertEquals("tom", rating.getSubmitter().getUsername());
		assertEquals(rating.getId(), service().requestImageRatings(photo).get(0).getId());
		try {
			service().addImageRating(photo, user.getId(), 6);
			fail();
		} catch (AssertionError expected) {
		}

		// Deletion works both by object and by id. The second call on the same id returns false
		// because the rating is already gone, and the list is then empty.
		assertTrue(service().deleteImageRating(rating));
		assertFalse(service().deleteImageRating(rating.getId()));
		assertEquals(0, service().requestImageRatings(photo).size());
	}

	@Test
	public void commentsAndUsersAreDeleted() throws Exception {
		User user = logIn("uma");
		String photo = upload(user, "Bridge", null);
		// Arguments are photo id, user id, title and text; the returned comment carries "Great
		// bridge" as its text.
		Comment comment = service().addImageComment(photo, user.getId(), "Hey", "Great bridge");
		assertEquals("Great bridge", comment.getComment());
		assertTrue(service().deleteImageComment(comment));
		assertFalse(service().deleteImageComment(comment.getId()));
		assertEquals(0, service().requestImageComments(photo).size());

		// After the user is deleted, lookup by id returns null, userExists is false, and a second
		// delete by id returns false.
		assertTrue(service().deleteUser(user));
		assertNull(service().getUserById(user.getId()));
		assertFalse(service().userExists("uma"));
		assertFalse(service().deleteUser(user.getId()));
	}

	@Test
	public void bitmapUploadIsServedInEachFormat() throws Exception {
		// Only the bitmap is given; the text, tag, location and camera arguments are null, and the
		// author is a newly registered user.
		String id = service().uploadImage(image(Color.RED), "Red", null, null, null, null, null, null,
				logIn("vera"));
		// The original format keeps the 64-pixel width of image() and its solid red pixels,
		// checked here at (10, 10).
		Bitmap original = service().requestSingleImage(id, ImageFormat.ORIGINAL_SIZE);
		assertEquals(64, original.getWidth());
		assertEquals(Color.RED, original.getPixel(10, 10));
		assertNotNull(service().requestSingleImage(id, ImageFormat.TINY_SIZE));
		assertNotNull(service().requestSingleDrawable(id, ImageFormat.THUMBNAIL_SIZE));
		// After deletion, a request for any format must throw UnexpectedResponseException;
		// returning null would not satisfy the test.
		assertTrue(service().deleteSingleImage(id));
		try {
			service().requestSingleImage(id, ImageFormat.SMALL_SIZE);
			fail();
		} catch (UnexpectedResponseException expected) {
		}
	}

	/**
	 * Joins titles with single spaces in result order, so a search result and its order compare as
	 * one string. No results give "".
	 */
	private static String titles(List<ImageInfo> infos) {
		StringBuilder s = new StringBuilder();
		for (ImageInfo info : infos) {
			s.append(info.getTitle()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void searchFiltersByTagsFrameAndPagesTheSortedResult() throws Exception {
		User user = logIn("walt");
		// C and A carry upload()'s tags sea and sun and lie inside the frame below; B is tagged
		// only night and lies at latitude 40, outside it.
		upload(user, "C", location(10.0, 20.0));
		upload(user, "A", location(10.5, 20.5));
		service().uploadImage(image(Color.BLACK), "B", null, Arrays.asList("night"), location(40.0, 20.0), null,
				null, null, user);

		// The tag search for night finds only B, and the 0, 0 arguments here and below return
		// every match.
		assertEquals("B", titles(service().requestSearchResultImageInfo(Arrays.asList("night"), null, null, null, 0, 0)));
		// Both photos tagged sea and sun, sorted by title: A comes before C even though C was
		// uploaded first.
		assertEquals("A C", titles(service().requestSearchResultImageInfo(Arrays.asList("sea", "sun"), null,
				SortCriteria.SORT_BY_TITLE, null, 0, 0)));
		// The frame spans latitudes 9 to 11 and longitudes 19 to 21. It holds C at (10, 20) and A
		// at (10.5, 20.5), but not B at latitude 40.
		GeoFrame frame = new GeoFrame(9.0, 11.0, 19.0, 21.0);
		assertEquals("A C", titles(service().requestSearchResultImageInfo(null, frame, SortCriteria.SORT_BY_TITLE,
				null, 0, 0)));
		// With no filters all three photos sort as A B C, and the last two arguments, both 1, must
		// select only the entry at position 1, B.
		assertEquals("B", titles(service().requestSearchResultImageInfo(null, null, SortCriteria.SORT_BY_TITLE, null,
				1, 1)));
		// Filters combine: night matches only B, which lies outside the frame, so nothing is
		// returned.
		assertEquals("", titles(service().requestSearchResultImageInfo(Arrays.asList("night"), frame, null, null, 0, 0)));
	}

	@Test
	public void photoWithoutFieldsParsesToEmptyValues() throws Exception {
		// Every argument but the bitmap is null, including the author.
		String id = service().uploadImage(image(Color.WHITE), null, null, null, null, null, null, null, null);
		ImageInfo info = service().requestSingleImageInfo(id);
		assertEquals(id, info.getId());
		// Missing text fields come back as null rather than empty strings. Tags and ratings come
		// back as empty lists, and the creation date is still set.
		assertNull(info.getTitle());
		assertNull(info.getDescription());
		assertNull(info.getAperture());
		assertNull(info.getAuthor());
		assertNull(info.getLocation());
		assertEquals(0, info.getTags().size());
		assertEquals(0, info.getRatings().size());
		assertTrue(info.getCreationDate().getTimeInMillis() > 0);
		// An unknown photo id gives null info and empty comment and rating lists rather than an
		// exception. Logging in with an unregistered name gives null.
		assertNull(service().requestSingleImageInfo("999"));
		assertEquals(0, service().requestImageComments("999").size());
		assertEquals(0, service().requestImageRatings("999").size());
		assertNull(service().login("nobody", "secret"));
	}

	@Test
	public void loginMatchesThePasswordWithoutSendingIt() throws Exception {
		User user = logIn("nina");
		List<String> uris = new ArrayList<String>();
		// Records the URI of the request line of every request sent while the interceptor is
		// installed, covering both logins.
		HttpRequestInterceptor record = (request, context) -> uris.add(request.getRequestLine().getUri());
		DefaultHttpClient client = (DefaultHttpClient) service().client;
		client.addRequestInterceptor(record);
		try {
			assertEquals(user.getId(), service().login("nina", "secret").getId());
			assertNull(service().login("nina", "wrong"));
		} finally {
			// Removal is by class, which for this lambda matches only this interceptor.
			client.removeRequestInterceptorByClass(record.getClass());
		}
		// The password must not appear in any recorded URI, for either the right or the wrong
		// attempt.
		assertFalse(uris.toString().contains("secret"));
	}

	@Test
	public void galleryTaskReturnsTheUsersPhotosAsBitmaps() throws Exception {
		User user = logIn("xena");
		upload(user, "One", null);
		upload(user, "Two", null);
		upload(logIn("yann"), "Other", null);
		// logIn("yann") stored yann as the logged-in user, so xena is stored again; the task must
		// then list only her two photos and not the third.
		prefs().edit().putString("loggedInUserId", user.getId()).commit();

		// get() blocks the test thread until the task's background work has returned its result.
		List<Bitmap> bitmaps = new GalleryTask(RuntimeEnvironment.getApplication()).execute().get();
		assertEquals(2, bitmaps.size());
		// Matches the 48-pixel height of image().
		assertEquals(48, bitmaps.get(0).getHeight());
	}

	@Test
	public void galleryTaskWithTheServerDownToastsTheErrorOnTheMainThread() throws Exception {
		// With the server stopped, the task still returns an empty list rather than throwing, and
		// reports the connection error in a toast.
		server.stop();
		ShadowToast.reset();
		assertEquals(0, new GalleryTask(RuntimeEnvironment.getApplication()).execute().get().size());
		// The toast is shown on the main thread, so waitFor keeps idling the main looper until it
		// appears.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
	}

	@Test
	public void slideshowTaskReportsAProtocolErrorOnTheMainThread() throws Exception {
		upload(logIn("abby"), "One", null);
		HttpRequestInterceptor refuse = (request, context) -> {
			// Fails only requests for the smallimg format, so the error surfaces inside the task
			// as a ClientProtocolException while other requests go through.
			if (request.getRequestLine().getUri().contains("format=smallimg"))
				throw new ClientProtocolException("Refused");
		};
		DefaultHttpClient client = (DefaultHttpClient) service().client;
		client.addRequestInterceptor(refuse);
		try {
			ShadowToast.reset();
			SlideshowTask task = new SlideshowTask(RuntimeEnvironment.getApplication());
			// The task returns an empty list, keeps the exception for getException, and shows the
			// exception's message in a toast.
			assertEquals(0, task.execute().get().size());
			assertNotNull(task.getException());
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast().contains("Refused"));
		} finally {
			client.removeRequestInterceptorByClass(refuse.getClass());
		}
	}

	@Test
	public void deleteImageTaskDeletesAndToastsTheResult() throws Exception {
		String id = upload(logIn("zoe"), "Gone", null);
		// execute does not block, so waitFor runs the main looper until the success toast appears;
		// only then is the photo checked to be gone.
		new DeleteImageTask(RuntimeEnvironment.getApplication()).execute(id);
		waitFor(() -> "Das bild wurde geloescht".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(service().requestSingleImageInfo(id));

		// Deleting the same id again must toast the failure message instead.
		new DeleteImageTask(RuntimeEnvironment.getApplication()).execute(id);
		waitFor(() -> "Das bild wurde nicht geloescht".equals(ShadowToast.getTextOfLatestToast()));
	}
}
