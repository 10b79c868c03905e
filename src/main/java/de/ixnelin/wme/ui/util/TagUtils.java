package de.ixnelin.wme.ui.util;

import de.ixnelin.wme.business.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for tag operations.
 * 
 */
public class TagUtils {

	private TagUtils() {}

	/**
	 * Returns a string containing the text attributes of the specified list of
	 * tags separated by ", ". If the list is <code>null</code>, "-" will be
	 * returned; if it is empty, an empty string will be returned.
	 * 
	 * @param tags
	 *            the list of tags
	 * @return the tags as a comma seperated string
	 */
	public static String getTagsAsString(final List<Tag> tags) {
		if (tags != null) {
			StringBuilder s = new StringBuilder();
			for (Tag tag : tags) {
				s.append(tag.getText() + ", ");
			}
			if (s.length() > 0) {
				// Removes the trailing ", " left by the loop, so "a, b, " becomes "a, b".
				s.setLength(s.length() - 2);
			}
			return s.toString();
		}
		return "-";
	}
	
	/**
	 * Splits on commas and trims each part, so " a, b " gives ["a", "b"]. Inner empty parts are
	 * kept: "a,,b" gives ["a", "", "b"]. Null input returns null.
	 */
	public static List<String> getTagListFromString(String tags) {
		if(tags != null) {
			String[] arr = tags.split(",");
			List<String> list = new ArrayList<String>();
			for(String s : arr) {
				list.add(s.trim());
			}
			return list;
		}
		return null;
	}

}
