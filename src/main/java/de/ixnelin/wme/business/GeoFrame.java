/*
 * Immutable bounding box in degrees. The constructor sets the four bounds once and they are only
 * read afterwards.
 */
package de.ixnelin.wme.business;

/**
 * A bounding box in degrees, used to search photos by location.
 */
public class GeoFrame {

    private double minLatitude;

    private double maxLatitude;

    private double minLongitude;

    private double maxLongitude;

    /**
     * Argument order is min and max latitude, then min and max longitude. For example, new
     * GeoFrame(9.0, 11.0, 19.0, 21.0) spans latitudes 9 to 11 and longitudes 19 to 21.
     */
    public GeoFrame(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
	this.minLatitude = minLatitude;
	this.maxLatitude = maxLatitude;
	this.minLongitude = minLongitude;
	this.maxLongitude = maxLongitude;
    }

    public double getMinLatitude() {
	return minLatitude;
    }

    public double getMaxLatitude() {
	return maxLatitude;
    }

    public double getMinLongitude() {
	return minLongitude;
    }

    public double getMaxLongitude() {
	return maxLongitude;
    }
}
