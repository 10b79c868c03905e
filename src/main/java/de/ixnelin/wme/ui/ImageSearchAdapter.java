/*
 * Shows search results in a list. Each row is a text view carrying the photo's title, with its
 * thumbnail as a left compound drawable and a click listener that opens the photo by id.
 * Thumbnails are fetched synchronously from JSONDataService inside getView and kept in a map by
 * photo id for the adapter's lifetime, so showing a row again does not fetch again.
 */
package de.ixnelin.wme.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.ImageFormat;
import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.net.JSONDataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists search results, one row per photo with its thumbnail and title. Tapping a row opens the
 * photo's details.
 */
public class ImageSearchAdapter extends ArrayAdapter<ImageInfo> {

	/** Thumbnails by photo id, each fetched once rather than on every getView. */
	private final Map<String, Drawable> thumbs = new HashMap<String, Drawable>();

	public ImageSearchAdapter(Context context, List<ImageInfo> infos) {
		super(context, 0, infos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.search_result_item,
					parent, false);
		}
		ImageInfo info = getItem(position);
		TextView thumbView = (TextView) row.findViewById(R.id.searchThumbView);
		thumbView.setText(info.getTitle());
		// A failed fetch stores no entry, so the next getView for that photo tries again. Until
		// then thumbs.get returns null and the row shows no image.
		if (!thumbs.containsKey(info.getId())) {
			try {
				thumbs.put(info.getId(), JSONDataService.getInstance().requestSingleDrawable(
						info.getId(), ImageFormat.THUMBNAIL_SIZE));
			} catch (Exception e) {
				Log.w(e.getClass().getName(), e.getMessage(), e);
			}
		}
		// A null drawable also clears any thumbnail left on a recycled row.
		thumbView.setCompoundDrawablesWithIntrinsicBounds(thumbs.get(info.getId()), null, null,
				null);
		// Set anew on every call because a recycled row would otherwise keep the listener of the
		// photo it showed before.
		row.findViewById(R.id.itemLayout).setOnClickListener(
				new PhotoItemListener(getContext(), info.getId()));
		return row;
	}
}
