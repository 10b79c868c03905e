package de.ixnelin.wme.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

/**
 * <p>Listens to click events on a GUI component. For text views the system
 * resources are looked up; no default value is applied yet.</p>
 * 
 */
public class DefaultValueListener implements View.OnClickListener
{
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view)
	{
		if(view instanceof TextView)
		{
			Resources.getSystem();
		}
	}
}
