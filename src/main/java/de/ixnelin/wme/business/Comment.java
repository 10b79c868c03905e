/*
 * Holds one comment on a photo as a plain mutable bean: the id of the photo it belongs to, its
 * author, creation time, title and text. Each value is set and read back unchanged, with no
 * checks.
 */
package de.ixnelin.wme.business;

import java.util.Calendar;

/**
 * One comment on a photo.
 */
public class Comment {

    private String id;

    private String imageId;

    /**
     * May be null; the comments list then shows an empty name in the headline.
     */
    private User author;

    /**
     * Must be set before the comment is shown, because the comments list formats its time without
     * a null check.
     */
    private Calendar created;

    private String title;

    private String comment;

    public void setId(String id) {
	this.id = id;
    }

    public String getId() {
	return id;
    }

    public void setImageId(String imageId) {
	this.imageId = imageId;
    }

    public void setAuthor(User author) {
	this.author = author;
    }

    public User getAuthor() {
	return author;
    }

    public void setCreated(Calendar created) {
	this.created = created;
    }

    public Calendar getCreated() {
	return created;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getTitle() {
	return title;
    }

    public void setComment(String comment) {
	this.comment = comment;
    }

    public String getComment() {
	return comment;
    }
}
