/*
 * Checks that RangeDescriptor splits a multi-range header into EntityRange parts, iterates them
 * with nextRange and reset, and rejects malformed input.
 */
package com.zendeto.web.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RangeDescriptorTest {
	@Test
	public void parsesRanges() throws Exception {
		RangeDescriptor d = new RangeDescriptor("bytes=0-0,-500,9500-,500-20000");
		assertTrue(d.isMultiRanges());
		assertEquals("bytes=0-0,-500,9500-,500-20000", d.toString());
		String points = "";
		EntityRange r;
		while ((r = d.nextRange()) != null) {
			// With length 10000, "-500" and "9500-" both map to 9500-9999, and "500-20000" is
			// clamped to 500-9999.
			points += r.getStartPoint(10000) + "-" + r.getEndPoint(10000) + " ";
		}
		assertEquals("0-0 9500-9999 9500-9999 500-9999 ", points);
		// Once exhausted, nextRange keeps returning null until reset starts again at the first
		// range.
		assertNull(d.nextRange());
		d.reset();
		assertEquals("0-0", d.nextRange().toString());
		assertFalse(new RangeDescriptor("bytes=0-499").isMultiRanges());
	}

	@Test
	public void rejectsInvalidRanges() {
		// "bytes=5-3" fails the first ≤ last check in EntityRange, and "bytes=-" fails the
		// lone-dash check.
		for (String ranges : new String[] { "bytes=abc", "bytes=5-3", "bytes=", "bytes=-", "bytes=1-2-3" }) {
			try {
				new RangeDescriptor(ranges);
				fail(ranges);
			} catch (RangeException expected) {
			}
		}
	}
}
