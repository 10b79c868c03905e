/*
 * Sends edited metadata for one photo to the server off the UI thread and reports the outcome with
 * toasts. onPreExecute shows a "running" toast. doInBackground then hands six strings to
 * DataService.updateSingleImageInfo, together with the photo id fixed at construction. The strings
 * are, in order, title, description, comma-separated tags, aperture, focal length and exposure.
 * onPostExecute picks the success or error toast from the Boolean result.
 */
package de.ixnelin.wme.ui.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import de.ixnelin.wme.R;
import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.ui.util.TagUtils;

/**
 * Pushes the updated Data back to the server.
 * 
 */
public class UpdateInfoTask extends AsyncTask<String, Integer, Boolean> {

    private Context context;

    private DataService service;

    private String photoId;

    /**
     * Constructor, you have to hand over the parent {@link Context}, the
     * {@link DataService} and the id of the image you want to update.
     * 
     * @param context
     * @param service
     * @param photoId
     */
    public UpdateInfoTask(Context context, DataService service, String photoId) {
        this.context = context;
        this.service = service;
        this.photoId = photoId;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean b;
        // Any other count, including zero, skips the server call and yields false, so the error
        // toast appears.
        if (params.length != 6) {
            b = false;
        } else {
            String title = params[0];
            String desc = params[1];
            String tags = params[2];
            String aperture = params[3];
            String focallength = params[4];
            String exposure = params[5];

            try {
                // Tags are split on commas and trimmed, so "sea, sun" becomes ["sea", "sun"].
                // Exposure is passed before focal length here, the reverse of their order in
                // params.
                service.updateSingleImageInfo(photoId, title, desc, TagUtils.getTagListFromString(tags), null,
                        aperture, exposure, focallength, null);
            } catch (Exception e) {
                // Any service exception is logged under its class name and turned into false
                // instead of propagating.
                Log.w(e.getClass().getName(), e.getMessage(), e);
                return false;
            }

            b = true;

        }
        return b;
    }

    @Override
    protected void onPostExecute(Boolean result) {
		Toast toast;
		// Unboxing is safe because doInBackground never returns null.
		if (result) {
			toast = Toast.makeText(context, R.string.update_successful, Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(context, R.string.data_send_error, Toast.LENGTH_SHORT);
		}
		toast.show();
    }

    @Override
    protected void onPreExecute() {
    	Toast toast = Toast.makeText(context, R.string.update_running, Toast.LENGTH_SHORT);
    	toast.show();
    }

}
