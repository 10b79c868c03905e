/*
 * Uploads a local image file with optional metadata and a location to the server in the
 * background, for the user whose id is stored in the "photonSettings" preferences. doInBackground
 * takes six strings in the order title, description, tags, aperture, focal length, exposure, and
 * turns empty ones into null. On any failure it records the exception and returns null. On
 * success, onPostExecute stores the new photo id in the preferences and posts a notification that
 * opens PhotoDetailActivity for that photo. A null result or a recorded exception shows an error
 * toast instead.
 */
package de.ixnelin.wme.ui.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.User;
import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;
import de.ixnelin.wme.ui.PhotoDetailActivity;
import de.ixnelin.wme.ui.util.TagUtils;

import java.io.File;
import java.util.List;

/**
 * Uploads the image from the local storage to the server.
 * 
 */
public class UploadImageTask extends AsyncTask<String, Integer, String> {

    private Context context;

    private File file;

    private Location location;

    /**
     * Set only when doInBackground catches a failure; stays null after a successful upload and is
     * read by onPostExecute and getException.
     */
    private Exception exception;

    /**
     * Constructor, you have to hand over the {@link File} you want to upload,
     * the {@link Location} of the image and the parent {@link Context}.
     * 
     * @param file
     * @param location
     * @param context
     */
    public UploadImageTask(File file, Location location, Context context) {
        this.context = context;
        this.file = file;
        this.location = location;
    }
    
    /**
     * @return The Exception in case it was thrown during execution of this Task
     */
    public Exception getException() {
    	return this.exception;
    }

    @Override
    protected String doInBackground(String... params) {
    	String photoId;
        try {
            // A wrong argument count gives null without setting exception, which still leads to
            // the error toast.
            if (params.length != 6) {
                photoId = null;
            } else {
            	String title = null;
            	String desc = null;
            	String tags = null;
            	String aperture  = null;
            	String focallength  = null;
            	String exposure  = null;
            	// Empty strings are sent as null. This matters for tags because "".split(",")
            	// gives one empty element, which would produce a list holding a single blank tag.
            	if(!"".equals(params[0])) {
            		title = params[0];
            	}
            	if(!"".equals(params[1])) {
            		desc = params[1];
            	}
            	if(!"".equals(params[2])) {
            		tags = params[2];
            	}
            	if(!"".equals(params[3])) {
            		aperture = params[3];
            	}
            	if(!"".equals(params[4])) {
            		focallength = params[4];
            	}
            	if(!"".equals(params[5])) {
            		exposure = params[5];
            	}
            	
            	List<String> tagsList = null;
            	if (tags != null) {
                    tagsList = TagUtils.getTagListFromString(tags);
            	}
                // If no login was stored, userId is null and is passed to getUserById as is.
                String userId = context.getSharedPreferences("photonSettings", Context.MODE_PRIVATE)
                        .getString("loggedInUserId", null);
                try {
                    DataService service = JSONDataService.getInstance();
                    User user = service.getUserById(userId);
                    // Exposure is passed before focal length, the reverse of their order in
                    // params.
                    photoId = service.uploadImage(file, title, desc, tagsList, location, aperture,
                            exposure, focallength, user);
                } catch (Exception e) {
                	this.exception = e;
                    Log.w(e.getClass().getName(), e.getMessage(), e);
                    photoId = null;
                }

            }
        } catch (Exception e) {
        	// Catches failures outside the upload call itself, such as reading preferences or
        	// splitting tags; these are recorded but not logged.
        	this.exception = e;
            photoId = null;
        }
        
        return photoId;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null && this.exception == null) {
            Toast compl = Toast.makeText(context, R.string.upload_complete, Toast.LENGTH_SHORT);
            compl.show();
            SharedPreferences settings = context.getSharedPreferences(
            		"photonSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Each successful upload overwrites the previously stored id under this key.
            editor.putString("uploadedPhotoId", result);
            // commit writes synchronously. A failed write is only logged; the notification is
            // still posted.
            boolean commit = editor.commit();
            if(!commit) {
                Log.w("SharedPreferences.Editor", "Editor wasn't able to commit");
            }
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.drawable.icon, context
                    .getString(R.string.upload_complete), System
                    .currentTimeMillis());
            // The notification is removed once the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            Intent notifyIntent = new Intent(context, PhotoDetailActivity.class);
            // Needed because the activity is started from outside an Activity context.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.putExtra("photoId", result);
            // The id is the current time truncated to int, so successive uploads normally get
            // separate notifications instead of replacing one. It is also the request code, so
            // each notification keeps its own PendingIntent and photoId.
            int id = (int) System.currentTimeMillis();
            PendingIntent pending = PendingIntent.getActivity(context, id, notifyIntent, 0);
            notification.setLatestEventInfo(context, context
                    .getString(R.string.upload_complete), context
                    .getString(R.string.upload_complete_extended), pending);
            nm.notify(id, notification);
        } else {
        	Toast toast = Toast.makeText(context, R.string.upload_error, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onPreExecute() {
    }

}
