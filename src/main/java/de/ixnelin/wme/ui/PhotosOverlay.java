package de.ixnelin.wme.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;

import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Map overlay holding one pin per photo. Tapping a pin opens that photo's details.
 */
public class PhotosOverlay extends ItemizedOverlay<PhotoOverlayItem> {

	private List<PhotoOverlayItem> overlays = new ArrayList<PhotoOverlayItem>();
	private Context context;
	private DataService service;

	/**
	 * Creates a new instance. It creates a safe {@link Drawable} out of the
	 * given one by centering it using
	 * {@link #boundCenterBottom(Drawable)}.
	 */
	private PhotosOverlay(Drawable defaultMarker) {
		// The marker is bounded so its bottom centre sits on the point. The private constructor
		// leaves context unset, so the public one is used.
		super(boundCenterBottom(defaultMarker));
		try {
			service = JSONDataService.getInstance();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is called when the {@link PhotoOverlayItem} being clicked was
	 * tapped.
	 */
	@Override
	protected boolean onTap(int index) {
		boolean result = false;
		// An index outside the list returns false, so the tap is not treated as handled.
		if (index >= 0 && index < overlays.size()) {
			String photoId = overlays.get(index).getPhotoId();

			Intent intent = new Intent(context, PhotoDetailActivity.class);
			// The context may not be an Activity, so a new task is requested.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.putExtra("photoId", photoId);
			context.startActivity(intent);
			result = true;
		}

		return result;
	}

	/**
	 * 
	 * @param context
	 *            a reference to the {@link Context} using this classes.
	 */
	public PhotosOverlay(Drawable defaultMarker, Context context) {
		this(defaultMarker);
		this.context = context;

	}

	/**
	 * Adds the given {@link PhotoOverlayItem} to the list and calls
	 * {@link #populate()} to mark a change in the data.
	 */
	public void addOverlay(PhotoOverlayItem overlay) {
		overlays.add(overlay);
		// populate() is called after every change to the list. Without it, the overlay keeps using
		// its previous size and items.
		populate();
	}

	@Override
	protected PhotoOverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

}
