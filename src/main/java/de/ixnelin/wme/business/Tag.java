/*
 * Holds one tag of a photo: its id, the id of the photo it belongs to and its text. Only the text
 * can be read back.
 */
package de.ixnelin.wme.business;

/**
 * One tag of a photo.
 */
public class Tag {

    private String id;

    private String imageId;

    private String text;

    public void setId(String id) {
	this.id = id;
    }

    public void setImageId(String imageId) {
	this.imageId = imageId;
    }

    public void setText(String text) {
	this.text = text;
    }

    public String getText() {
	return text;
    }
}
