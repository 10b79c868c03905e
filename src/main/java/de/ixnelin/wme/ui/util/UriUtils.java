package de.ixnelin.wme.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Utility class for URI operations.
 * 
 */
public class UriUtils {

	private UriUtils() {}

	/**
	 * Returns the path of the file behind the given URI: a file URI's own path, or the DATA
	 * column that the media store holds for a content URI.
	 * 
	 * @param context
	 *            the context
	 * @param uri
	 *            the image URI
	 * @return the file's path, or null if it cannot be found
	 */
	public static String getFilenameFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
