package de.ixnelin.wme.business;

/**
 * Enumeration of different Image formats to be requested when receiving photos.
 * 
 * The parameter-value is the value that is used in requests to the server.
 */
public enum ImageFormat {

    /**
     * Only the strings in parentheses go into requests, so constants can be renamed or reordered
     * without changing what is sent.
     */
    ORIGINAL_SIZE("img"),

    SMALL_SIZE("smallimg"),

    THUMBNAIL_SIZE("thumbnail"),

    TINY_SIZE("tinyimg");

    private String paramValue;

    private ImageFormat(String paramValue) {
	this.paramValue = paramValue;
    }

    public String getParamValue() {
	return paramValue;
    }
}
