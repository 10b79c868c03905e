package de.ixnelin.wme.ui.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Utility class for bitmap operations.
 * 
 */
public class BitmapUtils {

	private BitmapUtils() {}
	
	/**
	 * Creates a {@link Bitmap} from the given URI and pretiously scales it down
	 * by a factor of two (to save memory).
	 * 
	 * @param context
	 *            the context
	 * @param uri
	 *            the image URI to handle
	 * @return the new bitmap
	 */
	public static Bitmap createFromUri(Context context, Uri uri) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes every second pixel in each dimension. For example, 2000x1500 becomes 1000x750,
		// about a quarter of the memory.
		opts.inSampleSize = 2;
		AssetFileDescriptor fd = null;
		try {
			fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
		} catch (FileNotFoundException e) {
			Log.w(e.getClass().getName(), e.getMessage(), e);
		} finally {
			// Decoding runs in finally. If the URI could not be opened, fd is null and the method
			// returns null.
			try {
				if (fd != null) {
					bitmap = BitmapFactory.decodeFileDescriptor(fd
							.getFileDescriptor(), null, opts);
					fd.close();
				}
			} catch (IOException e) {
				Log.w(e.getClass().getName(), e.getMessage(), e);
			}
		}

		return bitmap;
	}
}
