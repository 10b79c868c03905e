package de.ixnelin.wme.ui;

import android.app.Activity;
import android.os.Bundle;

import de.ixnelin.wme.R;

/**
 * Opens the search dialog, which hands its query to {@link PhotosSearcherActivity}.
 */
public class SearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		onSearchRequested();
	}
}
