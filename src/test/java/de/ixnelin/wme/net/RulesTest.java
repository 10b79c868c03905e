/*
 * Checks rules that need no server: the bounds of a rating's value, turning tags into text and
 * back, how FlushedInputStream skips when the wrapped stream skips nothing, and the mean of a
 * photo's ratings.
 */
package de.ixnelin.wme.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.business.Rating;
import de.ixnelin.wme.business.Tag;
import de.ixnelin.wme.ui.util.TagUtils;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RulesTest {

	@Test
	public void ratingValueStaysWithinItsInclusiveBounds() {
		Rating rating = new Rating();
		rating.setValue(Rating.RATING_MAX_VALUE);
		rating.setValue(Rating.RATING_MIN_VALUE);
		// -1 and 6 lie just outside the accepted range. After each rejected call the value stays
		// at the last accepted one, the minimum, which the final assert expects to be 0.
		for (int wrong : new int[] { -1, 6 }) {
			try {
				rating.setValue(wrong);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		assertEquals(0, rating.getValue());
	}

	@Test
	public void tagsTurnIntoTextAndBack() {
		List<Tag> tags = new ArrayList<Tag>();
		// Null tags give "-", while an empty list gives the empty string.
		assertEquals("-", TagUtils.getTagsAsString(null));
		assertEquals("", TagUtils.getTagsAsString(tags));
		for (String text : new String[] { "a", "b" }) {
			Tag tag = new Tag();
			tag.setText(text);
			tags.add(tag);
		}
		assertEquals("a, b", TagUtils.getTagsAsString(tags));
		// Parsing trims around each piece but keeps empty pieces, so "a,,b" yields three entries
		// with "" in the middle.
		assertEquals(Arrays.asList("a", "b"), TagUtils.getTagListFromString(" a, b "));
		assertEquals(Arrays.asList("a", "", "b"), TagUtils.getTagListFromString("a,,b"));
		assertNull(TagUtils.getTagListFromString(null));
	}

	@Test
	public void skipReadsOnWhereTheStreamSkipsNothing() throws IOException {
		// The wrapped stream's skip always returns 0, so any bytes skipped must be consumed by
		// FlushedInputStream itself.
		FlushedInputStream in = new FlushedInputStream(new FilterInputStream(
				new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5 })) {
			@Override
			public long skip(long n) {
				return 0;
			}
		});
		// skip(3) consumes bytes 1, 2 and 3, so read returns 4. skip(10) then finds only byte 5
		// left and reports 1, after which read hits the end of the stream.
		assertEquals(3, in.skip(3));
		assertEquals(4, in.read());
		assertEquals(1, in.skip(10));
		assertEquals(-1, in.read());
	}

	@Test
	public void averageRatingIsTheMeanOrZero() {
		ImageInfo info = new ImageInfo();
		assertEquals(0, info.getAverageRatingValue(), 0);
		info.setRatings(new ArrayList<Rating>());
		assertEquals(0, info.getAverageRatingValue(), 0);
		for (int value : new int[] { 3, 4, 4 }) {
			Rating rating = new Rating();
			rating.setValue(value);
			info.getRatings().add(rating);
		}
		// (3 + 4 + 4) / 3 is 11 / 3, about 3.667.
		assertEquals(11 / 3.0, info.getAverageRatingValue(), 1e-9);
	}
}
