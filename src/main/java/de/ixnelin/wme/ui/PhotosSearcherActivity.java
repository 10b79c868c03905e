/*
 * Shows photo search results in a list. When started with a search intent, it runs SearchTask on
 * the query, waits for the result and sets an ImageSearchAdapter over it. A text view placed
 * beside the list serves as its empty view, so an empty result shows a message instead of a blank
 * list. Any failure is logged and shown as a toast, and the list is left without an adapter.
 */
package de.ixnelin.wme.ui;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.ixnelin.wme.R;
import de.ixnelin.wme.ui.tasks.SearchTask;

public class PhotosSearcherActivity extends ListActivity {
	private ImageSearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = getListView();
		TextView empty = new TextView(this);

		list.setBackgroundColor(getResources().getColor(
				R.color.app_background));
		list.setKeepScreenOn(true);
		list.setLongClickable(true);

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		empty.setLayoutParams(params);
		empty.setTextSize(18);
		empty.setText(getString(R.string.empty_search_result));
		empty.setVisibility(View.GONE);
		((ViewGroup) list.getParent()).addView(empty);
		list.setEmptyView(empty);

		Intent intent = getIntent();

		// Only search intents start a query; any other launch leaves the list without an adapter.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String searchTerm = intent.getStringExtra(SearchManager.QUERY);
			this.doSearch(searchTerm);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the normal back handling, the dashboard is started explicitly.
		Intent intent = new Intent(this, DashboardActivity.class);
		startActivity(intent);
	};

	private void doSearch(String searchTerm) {
		SearchTask task = new SearchTask(this);
		task.execute(searchTerm);

		try {
			// get() waits until the background search ends; an exception thrown inside the task
			// also reaches the catch below, wrapped by get().
			adapter = new ImageSearchAdapter(this, task.get());
		} catch (Exception e) {
			Log.w(e.getClass().getName(), e.getMessage(), e);
			doErrorHandling(e);
			return;
		}

		setListAdapter(adapter);
	}

	private void doErrorHandling(Exception ex) {
		Toast toast = Toast.makeText(getApplicationContext(),
				R.string.search_error, Toast.LENGTH_LONG);
		toast.show();
	}

}
