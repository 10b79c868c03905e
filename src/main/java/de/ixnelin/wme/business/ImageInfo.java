/*
 * Carries everything known about one photo as a mutable bean that the network layer fills and the
 * screens read: text fields, author, creation date, size, camera settings, view count, location
 * and the lists of tags, comments and ratings. The lists are stored and returned by reference, so
 * a caller that changes a returned list changes this info itself, as RulesTest does when it adds
 * ratings through getRatings(). The only derived values are a microdegree location built from
 * degrees and the mean rating.
 */
package de.ixnelin.wme.business;

import com.google.android.maps.GeoPoint;

import java.util.Calendar;
import java.util.List;

/**
 * All information the server holds on one photo: its fields, location, tags, comments and
 * ratings.
 */
public class ImageInfo {

    private String id;

    private String title;

    private String description;

    private User author;

    private Calendar creationDate;

    private int width;

    private int height;

    /**
     * The location in microdegrees, or null for a photo without location.
     */
    private GeoPoint location;

    /**
     * Camera settings are kept as display strings, e.g. "f/2.8", "1/250" and "35mm" as the tests
     * upload them.
     */
    private String aperture;

    private String exposure;

    private String focalLength;

    private int views;

    /**
     * Null until set. For a photo uploaded without tags, the service tests see an empty list
     * rather than null.
     */
    private List<Tag> tags;

    private List<Comment> comments;

    private List<Rating> ratings;

    public void setId(String id) {
	this.id = id;
    }

    public String getId() {
	return id;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getTitle() {
	return title;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public String getDescription() {
	return description;
    }

    public void setAuthor(User author) {
	this.author = author;
    }

    public User getAuthor() {
	return author;
    }

    public void setCreationDate(Calendar creationDate) {
	this.creationDate = creationDate;
    }

    public Calendar getCreationDate() {
	return creationDate;
    }

    public void setWidth(int width) {
	this.width = width;
    }

    public void setHeight(int height) {
	this.height = height;
    }

    public void setLocation(GeoPoint location) {
	this.location = location;
    }

    /**
     * Sets the location from degrees, e.g. 51.05 becomes 51050000 microdegrees.
     */
    public void setLocation(double latitude, double longitude) {
	// Rounds instead of truncating, so a product that comes out a hair below a whole number, such
	// as 51049999.9999..., still gives 51050000 rather than 51049999. Values within ±180 degrees
	// stay far inside the int range after scaling.
	this.location = new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    public GeoPoint getLocation() {
	return location;
    }

    public void setAperture(String aperture) {
	this.aperture = aperture;
    }

    public String getAperture() {
	return aperture;
    }

    public void setExposure(String exposure) {
	this.exposure = exposure;
    }

    public String getExposure() {
	return exposure;
    }

    public void setFocalLength(String focalLength) {
	this.focalLength = focalLength;
    }

    public String getFocalLength() {
	return focalLength;
    }

    public void setViews(int views) {
	this.views = views;
    }

    public void setTags(List<Tag> tags) {
	this.tags = tags;
    }

    public List<Tag> getTags() {
	return tags;
    }

    public void setComments(List<Comment> comments) {
	this.comments = comments;
    }

    public List<Comment> getComments() {
	return comments;
    }

    public void setRatings(List<Rating> ratings) {
	this.ratings = ratings;
    }

    public List<Rating> getRatings() {
	return ratings;
    }

    /**
     * Returns the average of the ratings' values, or 0 when there are none.
     */
    public double getAverageRatingValue() {
	// Returns early so the division below never divides by zero. Both a null and an empty list
	// give 0.
	if (ratings == null || ratings.isEmpty()) {
	    return 0;
	}
	// Summing in a double keeps the fraction: ratings 3, 4 and 4 sum to 11.0, and 11.0 / 3 gives
	// about 3.667, where integer division would give 3.
	double sum = 0;
	for (Rating rating : ratings) {
	    sum += rating.getValue();
	}
	return sum / ratings.size();
    }
}
