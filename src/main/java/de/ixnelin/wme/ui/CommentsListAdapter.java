/*
 * Adapts a list of comments to a list view. Each row is built from the comment_item layout: a
 * headline made of the author's name, a localized "wrote at" phrase and the formatted creation
 * time, followed by the title and the text.
 */
package de.ixnelin.wme.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.ixnelin.wme.R;
import de.ixnelin.wme.business.Comment;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Lists the comments of a photo: who wrote each and when, its title and its text.
 */
public class CommentsListAdapter extends ArrayAdapter<Comment> {

	/**
	 * Two-digit day and month and a four-digit year, then the hour on a 24-hour clock without a
	 * leading zero and two-digit minutes.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy, H:mm");

	public CommentsListAdapter(Context context, List<Comment> comments) {
		// Resource id 0 is passed because getView inflates its own rows.
		super(context, 0, comments);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflating against the parent without attaching gives the row the list's layout
			// params and leaves attaching to the list view.
			row = LayoutInflater.from(getContext()).inflate(R.layout.comment_item, parent,
					false);
		}
		Comment comment = getItem(position);
		// A comment without an author still gets a headline, starting with an empty name. The
		// creation time, however, is formatted unconditionally and must not be null.
		String author = comment.getAuthor() == null ? "" : comment.getAuthor()
				.getUsername();
		((TextView) row.findViewById(R.id.headlineTxt)).setText(author + " "
				+ getContext().getString(R.string.wrote_at) + " "
				+ df.format(comment.getCreated().getTime()));
		((TextView) row.findViewById(R.id.titleTxt)).setText(comment.getTitle());
		((TextView) row.findViewById(R.id.contentTxt)).setText(comment.getComment());
		return row;
	}
}
