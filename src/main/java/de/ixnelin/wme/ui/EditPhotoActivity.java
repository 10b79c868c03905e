package de.ixnelin.wme.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.ImageFormat;
import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.net.DataService;
import de.ixnelin.wme.net.JSONDataService;
import de.ixnelin.wme.ui.tasks.UpdateInfoTask;
import de.ixnelin.wme.ui.util.TagUtils;

import java.io.IOException;

/**
 * EditPhotoActivity provides functionality to update the information on a photo.
 * Currently this comprises the following possible changes:
 * - Name
 * - Description
 * - Tags
 * - Photo details
 * 
 */
public class EditPhotoActivity extends Activity implements View.OnClickListener
{
	private String photoId;
	private DataService service;
	
	private ImageView imgView;
	private EditText titleTxt;
	private EditText descTxt;
	private EditText tagsTxt;
	private EditText apertureTxt;
	private EditText focallengthTxt;
	private EditText exposureTxt;
	private Button updateBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_photo);

		// Retrieve all needed layout components and set their listeners
		imgView = (ImageView)findViewById(R.id.editPreviewImgView);
		titleTxt = (EditText)findViewById(R.id.editPhotoTitleTxt);
		descTxt = (EditText)findViewById(R.id.editPhotoDescTxt);
		tagsTxt = (EditText)findViewById(R.id.editPhotoTagsTxt);
		apertureTxt = (EditText)findViewById(R.id.editPhotoApertureTxt);
		focallengthTxt = (EditText)findViewById(R.id.editPhotoFocallengthTxt);
		exposureTxt = (EditText)findViewById(R.id.editPhotoExposuretimeTxt);
		updateBtn = (Button)findViewById(R.id.updatePhotoBtn);
		updateBtn.setOnClickListener(this);
		
		// Retrieve the id of the photo to be edited
		photoId = getIntent().getStringExtra("photoId"); 

		Bitmap bitmap = null;
		ImageInfo info = null;
		try
		{
			service = JSONDataService.getInstance();
		}
		catch(IOException ex)
		{
			// Without a data service nothing can be loaded, so the error is shown and this activity closed
			Toast.makeText(this, R.string.data_retrieve_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		try
		{
			bitmap = service.requestSingleImage(photoId, ImageFormat.THUMBNAIL_SIZE);
			info = service.requestSingleImageInfo(photoId);
		}
		catch(Exception ex)
		{
			// Notify user interface of error on retrieving data
			Log.w(ex.getClass().getName(), ex.getMessage(), ex);
			
			Toast toast = Toast.makeText(this, R.string.data_retrieve_error, Toast.LENGTH_SHORT);
			toast.show();
			
			// Close this activity
			finish();
			return;
		}

		// Fill layout with current information
		imgView.setImageBitmap(bitmap);
		titleTxt.setText(info.getTitle());
		descTxt.setText(info.getDescription());
		tagsTxt.setText(TagUtils.getTagsAsString(info.getTags()));
		apertureTxt.setText(info.getAperture());
		focallengthTxt.setText(info.getFocalLength());
		exposureTxt.setText(info.getExposure());
	}

	/**
	 * Whenever the button is clicked a new {@link UpdateInfoTask} object is created
	 * which will do the actual work in the background.
	 * @param view - the GUI element which has been clicked.
	 */
	@Override
	public void onClick(View view)
	{
		// Create separate working thread with new task
		UpdateInfoTask task = 
			new UpdateInfoTask(this, service, photoId);

		// Start task using the given parameters
    	task.execute(
    			titleTxt.getText().toString(),
    			descTxt.getText().toString(),
    			tagsTxt.getText().toString(),
    			apertureTxt.getText().toString(),
    			focallengthTxt.getText().toString(),
    			exposureTxt.getText().toString()
    			);
	}
}
