package de.ixnelin.wme.business;

/**
 * Enumeration of criteria that is used to sort search results.
 * 
 * The parameter-value is the value that is used in requests to the server.
 */
public enum SortCriteria {

    /**
     * Sort by photo's title
     */
    SORT_BY_TITLE("title"),

    /**
     * Sort by photo's creation date
     */
    SORT_BY_CREATION_DATE("created"),

    /**
     * Sort by the photo's author
     */
    SORT_BY_AUTHOR("author"),

    /**
     * Sort by the photo's rating
     */
    SORT_BY_RATING("rating"),

    /**
     * Sort by the number of times the photo was viewed.
     */
    SORT_BY_VIEWS("views");

    /**
     * This is the sort key sent to the server. Editing a string here changes the request, while
     * the order of constants plays no part.
     */
    private String paramValue;

    private SortCriteria(String paramValue) {
	this.paramValue = paramValue;
    }

    public String getParamValue() {
	return paramValue;
    }
}
