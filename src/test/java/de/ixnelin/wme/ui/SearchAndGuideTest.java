/*
 * Covers the search path, from the dialog that the search screen opens, through the manifest
 * entries, to the results list. It also covers the location guide that pins nearby photos. Result
 * and guide tests rely on uploads made through the service beforehand. The guide test holds the
 * background task that loads pins, so the state before and after loading can both be checked.
 */
package de.ixnelin.wme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import de.ixnelin.wme.R;
import de.ixnelin.wme.ServerTestCase;
import de.ixnelin.wme.business.User;
import de.ixnelin.wme.net.JSONDataService;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchAndGuideTest extends ServerTestCase {

	/**
	 * Records that onSearchRequested was called. SearchActivity calls it from onCreate, so setting
	 * the screen up is enough to set the flag.
	 */
	public static class RecordingSearchActivity extends SearchActivity {
		boolean requested;

		@Override
		public boolean onSearchRequested() {
			requested = true;
			return super.onSearchRequested();
		}
	}

	@Test
	public void searchActivityOpensTheDialogThatHandsTheQueryToTheSearcher() throws Exception {
		assertTrue(Robolectric.setupActivity(RecordingSearchActivity.class).requested);

		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// The search screen's manifest entry must name the searcher as its default searchable,
		// given relative to the app package.
		ActivityInfo search = pm.getActivityInfo(new ComponentName(app, SearchActivity.class),
				PackageManager.GET_META_DATA);
		assertEquals(".ui.PhotosSearcherActivity", search.metaData.getString("android.app.default_searchable"));
		// The first activity in this package that takes ACTION_SEARCH must be the searcher. Its
		// searchable XML must use the search hint string.
		ActivityInfo searcher = pm.queryIntentActivities(new Intent(Intent.ACTION_SEARCH)
				.setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0).activityInfo;
		assertEquals(PhotosSearcherActivity.class.getName(), searcher.name);
		XmlResourceParser xml = searcher.loadXmlMetaData(pm, "android.app.searchable");
		// Skips ahead to the first start tag, the searchable root element whose hint attribute is
		// read.
		while (xml.next() != XmlResourceParser.START_TAG) {
		}
		assertEquals(R.string.photos_search_hint,
				xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "hint", 0));
	}

	/**
	 * Starts the searcher as the search dialog would, with the term in the SearchManager.QUERY
	 * extra.
	 */
	private static PhotosSearcherActivity search(String term) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, term);
		return Robolectric.buildActivity(PhotosSearcherActivity.class, intent).setup().get();
	}

	@Test
	public void searchListsMatchesBestRatedFirstAndOpensTheTappedPhoto() throws Exception {
		User user = logIn("rita");
		JSONDataService service = JSONDataService.getInstance();
		service.addImageRating(upload(user, "Red Sea", null), user.getId(), 2);
		String best = upload(user, "Sea lion", null);
		service.addImageRating(best, user.getId(), 5);
		// None of this photo's title, description or tags contains the term, so it must not appear
		// in the results.
		service.uploadImage(image(0xff808080), "Mountain", "high", Arrays.asList("rock"), null, null, null, null, user);

		// The upper-case query still finds titles and tags written in lower or mixed case, so
		// matching ignores case. The photo rated 5 is expected above the one rated 2.
		ListView list = search("SEA").getListView();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sea lion", ((TextView) row.findViewById(R.id.searchThumbView)).getText().toString());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Red Sea", ((TextView) second.findViewById(R.id.searchThumbView)).getText().toString());
		// Tapping the row's layout opens the details for that row's photo.
		row.findViewById(R.id.itemLayout).performClick();
		Intent next = shadowOf((PhotosSearcherActivity) list.getContext()).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(best, next.getStringExtra("photoId"));

		// With no match, the list shows its empty view and message.
		ListView none = search("zebra").getListView();
		assertEquals(0, none.getAdapter().getCount());
		assertEquals(View.VISIBLE, none.getEmptyView().getVisibility());
		assertEquals("No photos found", ((TextView) none.getEmptyView()).getText().toString());
	}

	@Test
	public void guideMapPinsNearbyPhotosAndOpensTheTappedOne() throws Exception {
		User user = logIn("sam");
		String near = upload(user, "Near", location(51.06, 13.75));
		// The photo "Near" lies 0.01 degrees north and east of the simulated position. The photo
		// "Far" lies 0.05 degrees north of it. Only "Near" is expected to be pinned.
		upload(user, "Far", location(51.10, 13.74));
		PhotonGuideActivity guide = Robolectric.setupActivity(PhotonGuideActivity.class);
		// The latch is taken after setup, so only tasks started from here on are held, among them
		// the pin loading that follows the simulated position.
		CountDownLatch load = holdTasks();
		LocationManager lm = (LocationManager) guide.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location(51.05, 13.74));
		shadowOf(Looper.getMainLooper()).idle();

		MapView map = (MapView) guide.findViewById(R.id.guideMap);
		// The map centres on the simulated position at once: 51.05 degrees becomes 51050000
		// microdegrees.
		assertEquals(51050000, map.getMapCenter().getLatitudeE6());
		assertEquals(13740000, map.getMapCenter().getLongitudeE6());
		PhotosOverlay pins = (PhotosOverlay) map.getOverlays().get(0);
		// the location callback returns while the pins load
		assertEquals(0, pins.size());
		load.countDown();
		waitFor(() -> pins.size() == 1);
		// The only pin carries the near photo's id. A tap on it is handled and opens that photo's
		// details.
		assertEquals(near, pins.createItem(0).getPhotoId());
		assertTrue(pins.onTap(0));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(near, next.getStringExtra("photoId"));
	}
}
