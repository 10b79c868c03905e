/*
 * Lets the user write a title and a comment for the photo whose id arrives in the "photoId" extra,
 * and posts them with an AddCommentTask. The click handler refuses comments shorter than five
 * characters. Otherwise it runs an anonymous task subclass whose onPostExecute lets the base class
 * dismiss the progress dialog first, then closes the screen when the result is non-null.
 */
package de.ixnelin.wme.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.Comment;
import de.ixnelin.wme.ui.tasks.AddCommentTask;

/**
 * activity for commenting a photo
 */
public class WriteCommentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.write_comment);

		final EditText titleTxt = (EditText) findViewById(R.id.titleTxt);
		final EditText commentTxt = (EditText) findViewById(R.id.commentTxt);
		Button addBtn = (Button) findViewById(R.id.addCommentBtn);

		final String photoId = getIntent().getStringExtra("photoId");

		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A 4-character comment is refused with a warning, while 5 or more characters
				// pass; the title has no length check.
				if (commentTxt.getText().length() < 5) {
					Toast t = Toast.makeText(getApplicationContext(),
							R.string.comment_length_warning, Toast.LENGTH_SHORT);
					t.show();
				} else {
					// The result is handled when the task ends, so the progress dialog shows
					// meanwhile. The screen closes on success, and else shows an error.
					AddCommentTask task = new AddCommentTask(
							WriteCommentActivity.this) {
						@Override
						protected void onPostExecute(Comment result) {
							// Calling super first dismisses the progress dialog that
							// AddCommentTask opened, before the screen finishes or a toast is
							// shown.
							super.onPostExecute(result);
							if (result != null) {
								finish();
								return;
							}
							Toast t = Toast.makeText(getApplicationContext(),
									R.string.add_comment_error, Toast.LENGTH_SHORT);
							t.show();
						}
					};

					// The argument order must match AddCommentTask: photo id, title, comment.
					task.execute(photoId, titleTxt.getText().toString(),
							commentTxt.getText().toString());
				}
			}
		});
	}
}
