package de.ixnelin.wme.ui.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.GeoFrame;
import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.business.SortCriteria;
import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * asynchronous task for panning map view. ImageInfos are loaded depending on current MapCenter
 */
public class LoadOverlaysTask extends AsyncTask<GeoPoint, Integer, List<ImageInfo>> {

	private boolean running;
	private Context context;
	private DataService service;
	private Exception exception;

	public LoadOverlaysTask(Context context) {
		this.context = context;
		try {
			this.service = JSONDataService.getInstance();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onPreExecute(){
		this.running = true;
	}

	/**
	 * @param params
	 *            : new map Center wrapped into a geopoint, has to be exactly
	 *            one.
	 * @return list of imageInfos which are loaded from the server. 
	 */
	@Override
	protected List<ImageInfo> doInBackground(GeoPoint... params) {
		// too much or too less params
		if (params.length != 1) {
			return null;
		}
		exception = null;
		// frame around the new map center
		GeoPoint newCenter = params[0];
		double dLat = ((double) newCenter.getLatitudeE6()) / 1000000;
		double dLong = ((double) newCenter.getLongitudeE6()) / 1000000;
		double minLat = dLat - 0.023;
		double minLong = dLong - 0.023;
		double maxLat = dLat + 0.023;
		double maxLong = dLong + 0.023;
		GeoFrame bigFrame = new GeoFrame(minLat, maxLat, minLong,
				maxLong);

		List<ImageInfo> resultList = new ArrayList<ImageInfo>();
		try {
			resultList = this.service.requestSearchResultImageInfo(null,
					bigFrame, SortCriteria.SORT_BY_VIEWS, null, 0, 0);
		} catch (Exception e) {
			exception = e;
			resultList = null;
		}
		return resultList;
	}

	@Override
	protected void onPostExecute(List<ImageInfo> result) {
		running = false;
		// as soon as some error occurs it is shown with a toast
		if (result == null || exception != null) {
			Toast t = Toast.makeText(this.context, R.string.network_unreachable,
					Toast.LENGTH_SHORT);
			t.show();
		}
	}
	public boolean isRunning(){
		return this.running;
	}
}
