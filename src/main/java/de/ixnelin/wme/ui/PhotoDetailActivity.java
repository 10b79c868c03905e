/*
 * Shows one photo with its location map, metadata, rating summary, tags and comments, and lets the
 * viewer comment or share it, or edit and delete it as its author. onCreate picks the photo id,
 * gets the data service and binds the views. onResume loads the image info and a small drawable
 * from the service and fills the views, so each return to the screen shows current data. The
 * loaded info is then used by the menu, share and comment actions. When setup or loading fails, a
 * toast is shown and the method stops early.
 */
package de.ixnelin.wme.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.ImageFormat;
import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.business.Rating;
import de.ixnelin.wme.business.Tag;
import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;
import de.ixnelin.wme.ui.util.TagUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PhotoDetailActivity extends MapActivity implements
		View.OnLongClickListener {

	private SharedPreferences prefs;
	private String photoId;
	private DataService service;
	/**
	 * Set in onResume from the service; it stays null until the first info load succeeds, which
	 * the options menu checks before using it.
	 */
	private ImageInfo info;
	private Drawable photo;

	// XMLelements
	ImageView photoView;
	TextView titleTxt;
	TextView authorAndDateTxt;
	TextView descTxt;
	RatingBar ratingBar;
	TextView apertureTxt;
	TextView focallengthTxt;
	TextView exposuretimeTxt;
	TextView ratingTxt;
	ListView commentsList;
	Button addCommentBtn;
	MapView locationMap;
	private TextView commentsTxt;
	private TextView tagsTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_detail);
		prefs = getSharedPreferences("photonSettings", MODE_PRIVATE);
		Intent intent = getIntent();

		// An explicit photoId extra wins; without one, the id stored under uploadedPhotoId is
		// shown, with a fixed fallback when nothing is stored.
		if (intent.hasExtra("photoId")) {
			photoId = intent.getExtras().getString("photoId");
		} else {
			photoId = prefs.getString("uploadedPhotoId", "1");
		}
		try {
			// Without the service no view is bound, so a failure here ends onCreate right after
			// the toast.
			service = JSONDataService.getInstance();
		} catch (IOException e) {
			doErrorHandling();
			return;
		}
		photoView = (ImageView) findViewById(R.id.detailImageView);
		titleTxt = (TextView) findViewById(R.id.titleAndNameTxt);
		authorAndDateTxt = (TextView) findViewById(R.id.authorAndDateTxt);
		descTxt = (TextView) findViewById(R.id.descTxt);
		ratingBar = (RatingBar) findViewById(R.id.rating);
		apertureTxt = (TextView) findViewById(R.id.apertureTxt);
		focallengthTxt = (TextView) findViewById(R.id.focallengthTxt);
		exposuretimeTxt = (TextView) findViewById(R.id.exposuretimeTxt);
		ratingTxt = (TextView) findViewById(R.id.ratingTxt);
		commentsList = (ListView) findViewById(R.id.commentsList);
		addCommentBtn = (Button) findViewById(R.id.addCommentBtn);
		locationMap = (MapView) findViewById(R.id.locationMap);
		commentsTxt = (TextView) findViewById(R.id.commentsTxt);
		tagsTxt = (TextView) findViewById(R.id.tagsTxt);
		photoView.setOnLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();

		// The id is read again on each resume, so a changed uploadedPhotoId preference takes
		// effect when no extra was given.
		if (intent.hasExtra("photoId")) {
			photoId = intent.getExtras().getString("photoId");
		} else {
			photoId = prefs.getString("uploadedPhotoId", "1");
		}
		try {
			// Both loads run on every resume, so coming back from the comment or edit screens
			// redraws with current data; any failure shows the load-error toast and leaves the
			// views as they were.
			info = service.requestSingleImageInfo(photoId);
			photo = service.requestSingleDrawable(photoId,
					ImageFormat.SMALL_SIZE);
		} catch (Exception e) {
			doErrorHandling();
			return;
		}
		photoView.setImageDrawable(photo);
		// A photo without a location hides the map; otherwise the map is centred on that point at
		// zoom 17 in satellite mode.
		if (info.getLocation() == null) {
			locationMap.setVisibility(View.GONE);
		} else {
			GeoPoint point = info.getLocation();
			MapController mc = locationMap.getController();
			mc.setCenter(point);
			mc.setZoom(17);
			locationMap.setSatellite(true);
		}

		titleTxt.setText(info.getTitle());

		SimpleDateFormat df = new SimpleDateFormat("d.MM.y, H:mm");
		Calendar cal = info.getCreationDate();
		// The pattern's single d prints days 1 to 9 without a leading zero, so the zero is
		// prefixed by hand, while MM pads the month itself: day 5 of month 3 gives "05.03.".
		String dayPre = cal.get(Calendar.DATE) < 10 ? "0" : "";
		authorAndDateTxt.setText(getString(R.string.uploaded_by) + " "
				+ info.getAuthor().getUsername() + " "
				+ getString(R.string.at_date) + " " + dayPre
				+ df.format(cal.getTime()));

		String descr = info.getDescription();
		// Empty and null descriptions both hide the view instead of showing a blank line.
		if (!"".equals(descr) && descr != null) {
			descTxt.setText(info.getDescription());
		} else {
			descTxt.setVisibility(View.GONE);
		}

		// Only the number of stars comes from the rating maximum; no rating value is put on the
		// bar here.
		ratingBar.setNumStars(Rating.RATING_MAX_VALUE);

		apertureTxt.setText(info.getAperture());
		focallengthTxt.setText(info.getFocalLength());

		// The average is rounded to a whole number, so an average of 3.6 over seven ratings reads
		// "4 (7" followed by the ratings label.
		ratingTxt.setText(Math.round(info.getAverageRatingValue()) + " ("
				+ info.getRatings().size() + " " + getString(R.string.ratings)
				+ ")");
		exposuretimeTxt.setText(info.getExposure());

		commentsTxt.setText(getString(R.string.comments) + " ("
				+ info.getComments().size() + ")");

		List<Tag> tags = info.getTags();
		tagsTxt.setText(getText(R.string.tags) + ": "
				+ TagUtils.getTagsAsString(tags));

		commentsList.setAdapter(new CommentsListAdapter(this, info
				.getComments()));

		// A new listener replaces the old one on each resume; it sends the loaded info's id, not
		// the photoId field, to the comment screen.
		addCommentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoDetailActivity.this,
						WriteCommentActivity.class);
				intent.putExtra("photoId", info.getId());
				startActivity(intent);
			}

		});

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The photo's author gets the edit/delete menu and everyone else gets the share menu. Ids
		// are compared as strings, and "0" is the default when nobody is logged in. A photo that
		// could not be loaded gets no menu.
		if (info == null) {
			return false;
		}
		String loggedIn = getSharedPreferences("photonSettings", MODE_PRIVATE).getString(
				"loggedInUserId", "0");
		if (info.getAuthor().getId().equals(loggedIn)) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.photodetail_menu, menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.photodetail_share, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch (item.getItemId()) {
		case R.id.detEditMenu:
			Intent intent = new Intent(this, EditPhotoActivity.class);
			intent.putExtra("photoId", photoId);
			startActivity(intent);
			returnValue = true;
			break;
		case R.id.detDeleteMenu:
			Toast toast;
			try {
				// The deleting toast appears before the call; if deleteSingleImage throws, the
				// error toast follows it, and either way the item counts as handled.
				toast = Toast.makeText(this, R.string.photo_deleting,
						Toast.LENGTH_SHORT);
				toast.show();
				service.deleteSingleImage(photoId);

			} catch (Exception e) {
				toast = Toast.makeText(this, R.string.delete_error,
						Toast.LENGTH_SHORT);
				toast.show();
			}

			returnValue = true;
			break;
		case R.id.detShareMenu:
			share();
			returnValue = true;
		}
		return returnValue;
	}

	private void doErrorHandling() {
		Toast toast = Toast.makeText(this, R.string.image_load_error,
				Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public boolean onLongClick(View v) {
		share();
		return true;
	}

	/**
	 * Sends a plain-text message with the title and a link that requests the image by its id,
	 * through the system chooser; it reads info, so it depends on a successful load in onResume.
	 */
	private void share() {
		String link = "http://203.0.113.48:8903/photos?id=" + info.getId()
				+ "&format=img";

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.send_subject));
		shareIntent.putExtra(Intent.EXTRA_TEXT, info.getTitle() + ": " + link);
		startActivity(Intent.createChooser(shareIntent,
				getString(R.string.share_photo)));
	}
}
