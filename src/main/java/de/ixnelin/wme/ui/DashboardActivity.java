/*
 * Inflates the dashboard layout, registers itself as click listener on six buttons, and in onClick
 * compares the clicked view by reference against the stored buttons to start the matching
 * activity. The logout button also removes the stored user id from the private "photonSettings"
 * preferences before opening MainActivity. The button fields are filled in onCreate, so onClick
 * relies on onCreate having run first.
 */
package de.ixnelin.wme.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.ixnelin.wme.R;

/**
 * DashboardActivity acts as a controller and delegates the user action to the
 * suitable functional activity, i.e. upload, search, ...
 * 
 */
public class DashboardActivity extends Activity implements View.OnClickListener
{
	/**
	 * Filled in onCreate and compared by identity in onClick, so each field must hold the exact
	 * view instance registered below.
	 */
	private Button searchBtn;
	private Button viewBtn;
	private Button uploadBtn;
	private Button shootBtn;
	private Button locationBtn;
	private Button logoutBtn;
	
	private Toast toast;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard);
        
        searchBtn = (Button)findViewById(R.id.dashSearch);
        viewBtn = (Button)findViewById(R.id.dashView);
        uploadBtn = (Button)findViewById(R.id.dashUpload);
        shootBtn = (Button)findViewById(R.id.dashShoot);
        locationBtn = (Button)findViewById(R.id.dashLocation);
        logoutBtn = (Button)findViewById(R.id.dashLogout);
        
        // Without these registrations onClick is never called for the buttons.
        searchBtn.setOnClickListener(this);
        viewBtn.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
        shootBtn.setOnClickListener(this);
        locationBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    /**
	 * @see android.view.View.OnClickListener
	 */
    @Override
    public void onClick(View view)
    {
       	/*
		 *  If a button is clicked, create a corresponding intent
		 *  and pass control over to the activity
		 */
    	if(view == searchBtn)
    	{
    		Intent intent = new Intent(this, SearchActivity.class);
    		startActivity(intent);
    	}
    	if(view == viewBtn)
    	{
    		// The loading message is shown before SlideshowActivity starts; the toast is replaced
    		// on every click of this button.
    		toast = Toast.makeText(this, R.string.photos_loading, Toast.LENGTH_SHORT);
    		toast.show();
    		
    		Intent intent = new Intent(this, SlideshowActivity.class);
    		startActivity(intent);
    		
    	}
    	if(view == uploadBtn)
    	{
    		Intent intent = new Intent(this, PickPhotoActivity.class);
    		startActivity(intent);
    	}
    	if(view == shootBtn)
    	{
    		Intent intent = new Intent(this, ShootPhotoActivity.class);
    		startActivity(intent);
    	}
    	if(view == locationBtn)
    	{
    		Intent intent = new Intent(this, PhotonGuideActivity.class);
    		startActivity(intent);
    	}
    	if(view == logoutBtn)
    	{
    		SharedPreferences settings = getSharedPreferences("photonSettings", MODE_PRIVATE);
    		SharedPreferences.Editor editor = settings.edit();
    		// Removing "loggedInUserId" is what logs the user out; commit writes synchronously and
    		// returns false on failure.
    		editor.remove("loggedInUserId");
    		boolean success = editor.commit();
    		// A failed commit is only logged as a warning, and MainActivity is still started.
    		if(!success)
    		{
    			Log.w("SharedPreferences.Editor", "Editor wasn't able to commit");
    		}
    		Intent intent = new Intent(this, MainActivity.class);
    		startActivity(intent);
    	}
    }
}
