package de.ixnelin.wme.business;

/**
 * Holds one rating. Only the value is checked; id, submitter and imageId accept any value,
 * including null.
 */
public class Rating {

    /**
     * Maximum that a rating's value can have.
     */
    public static final int RATING_MAX_VALUE = 5;

    /**
     * Minimum that a rating's value can have.
     */
    public static final int RATING_MIN_VALUE = 0;

    private String id;

    private User submitter;

    /**
     * Defaults to 0, which equals RATING_MIN_VALUE, so a rating whose value was never set still
     * reads as in range.
     */
    private int value;
    
    private String imageId;

    /**
     * Sets the unique ID of this rating.
     * 
     * @param id
     *                the unique ID.
     */
    public void setId(String id) {
	this.id = id;
    }

    /**
     * Returns the unique ID of this rating.
     * 
     * @return the unique ID of this rating
     */
    public String getId() {
	return id;
    }

    /**
     * Sets the submitter of this rating.
     * 
     * @param submitter
     *                the submitter.
     */
    public void setSubmitter(User submitter) {
	this.submitter = submitter;
    }

    /**
     * Returns the submitter of this rating.
     * 
     * @return the submitter of this rating.
     */
    public User getSubmitter() {
	return submitter;
    }

    /**
     * Sets the value of this rating.
     * 
     * The value must be between {@link #RATING_MIN_VALUE} and
     * {@link #RATING_MAX_VALUE}.
     * 
     * @param value
     *                the value.
     */
    public void setValue(int value) {
	// Both bounds are inclusive: 0 and 5 are accepted, while -1 or 6 throw and leave the previous
	// value unchanged.
	if (value > RATING_MAX_VALUE || value < RATING_MIN_VALUE) {
	    throw new IllegalArgumentException(
		    "Rating value exceeds maximum value of "
			    + RATING_MAX_VALUE);
	}
	this.value = value;
    }

    /**
     * Returns the value of this rating, between {@link #RATING_MIN_VALUE}
     * and {@link #RATING_MAX_VALUE}.
     * 
     * @return the value of this rating.
     */
    public int getValue() {
	return value;
    }

    /**
     * Sets the image-ID this rating is associated to.
     * 
     * @param imageId
     *                the image-ID.
     */
    public void setImageId(String imageId) {
	this.imageId = imageId;
    }

    /**
     * Returns the image-ID this rating is associated to.
     * 
     * @return image-ID this rating is associated to.
     */
    public String getImageId() {
	return imageId;
    }
}
