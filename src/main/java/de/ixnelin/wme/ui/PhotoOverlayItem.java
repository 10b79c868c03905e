/*
 * Map overlay item that also carries the id of the photo it marks, so a tap on it can open that
 * photo.
 */
package de.ixnelin.wme.ui;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class PhotoOverlayItem extends OverlayItem {

	private String photoId;

	public PhotoOverlayItem(GeoPoint point, String title, String snippet,
			String photoId) {
		super(point, title, snippet);
		setPhotoId(photoId);
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPhotoId() {
		return photoId;
	}

	/**
	 * Items are equal when their photo ids match, whatever their points, titles or snippets; other
	 * types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PhotoOverlayItem))
			return false;
		return ((PhotoOverlayItem) obj).getPhotoId().equals(this.photoId);
	}
}
