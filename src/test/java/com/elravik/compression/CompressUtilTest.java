/*
 * Checks that CompressUtil round-trips UTF-8 text, also from a slice of a byte array, and that
 * inflating a truncated stream returns a prefix of the text instead of failing.
 */
package com.elravik.compression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CompressUtilTest {

	@Test
	public void roundTripKeepsUtf8Text() throws Exception {
		String text = "[{\"name\":\"登录\",\"n\":1}]";
		assertEquals(text, CompressUtil.decompressToString(CompressUtil.compressString(text)));
		byte[] buffer = ("012345" + text).getBytes("UTF-8");
		// Offset 6 and length minus 6 skip the six ASCII bytes of "012345", so only the text's
		// bytes are compressed.
		assertEquals(text, CompressUtil.decompressToString(CompressUtil.compress(buffer, 6, buffer.length - 6, 9)));
	}

	@Test
	public void truncatedInputGivesWhatInflatedSoFar() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 2000; i++) {
			text.append(i).append(',');
		}
		byte[] data = CompressUtil.compressString(text.toString());
		String part = CompressUtil.decompressToString(Arrays.copyOf(data, data.length / 2));
		assertTrue(part.length() > 0 && part.length() < text.length());
		assertTrue(text.toString().startsWith(part));
	}
}
