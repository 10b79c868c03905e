/*
 * Shows a gallery of images loaded by SlideshowTask, and tapping one opens its detail screen.
 * onCreate runs the task and waits for its drawables and the matching photo ids. The adapter and
 * the click handler read both lists at the same position, so they depend on the task returning the
 * lists aligned. If the task records an exception, the screen just finishes. If either list is
 * empty, a toast explains this, the dashboard is started and the screen closes.
 */
package de.ixnelin.wme.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import de.ixnelin.wme.R;
import de.ixnelin.wme.ui.tasks.SlideshowTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SlideshowActivity extends Activity {
	private ImageView iView;
	private Gallery gallery;
	private List<String> photoIds = new ArrayList<String>();
	private List<Drawable> imagesList = new ArrayList<Drawable>();
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshow);
		SlideshowTask slideshowImages = new SlideshowTask(this);
		slideshowImages.execute();
		try {
			// A failure recorded in the task and read through getException() ends the screen
			// before the ids are read.
			imagesList = slideshowImages.get();
			if (slideshowImages.getException() != null) {
				finish();
				return;
			}
			photoIds = slideshowImages.getPhotoIds();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// If get() threw, both lists keep their initial empty values and the else branch runs.
		if (imagesList.size() != 0 && photoIds.size() != 0) {
			iView = (ImageView) findViewById(R.id.ImageViewSlideshow);
			gallery = (Gallery) findViewById(R.id.slideshowGal);
			gallery.setAdapter(new SlideshowAdapter(this));
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Intent intent = new Intent(SlideshowActivity.this,
							PhotoDetailActivity.class);
					// The gallery position indexes photoIds directly, so tapping the third image
					// opens the third id.
					intent.putExtra("photoId", photoIds
							.get(position));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			});
		} else {
			// With nothing to show, a toast explains it, the dashboard is started and this screen
			// closed.
			Intent intent = new Intent(this, DashboardActivity.class);
			toast = Toast.makeText(this, R.string.no_images,
					Toast.LENGTH_SHORT);
			toast.show();
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Reads the outer lists directly. The count comes from the drawables, each item is the photo
	 * id at its position, and the item id is the position itself.
	 */
	public class SlideshowAdapter extends BaseAdapter {
		private Context context;

		public SlideshowAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imagesList.size();
		}

		@Override
		public String getItem(int position) {
			return photoIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built for every position, ignoring convertView, and it is also stored
			// in the outer iView field.
			iView = new ImageView(context);

			// A null drawable gives an empty view with no layout params or scale type set.
			if (imagesList.get(position) != null) {
				iView.setImageDrawable(imagesList.get(position));

				iView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT));

				iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			return iView;
		}

	}
}
