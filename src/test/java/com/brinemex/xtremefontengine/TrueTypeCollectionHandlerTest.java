/*
 * Tests the TrueType collection handler's header check on collection headers built in memory. The
 * builder writes the 'ttcf' tag, a version, the font count and one offset for each font that fits
 * in the buffer. Tests cover a valid two-font header, a wrong tag and a font count larger than the
 * buffer can hold.
 */
package com.brinemex.xtremefontengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class TrueTypeCollectionHandlerTest {

	/**
	 * With a 64-byte buffer, the 12-byte header leaves room for at most 13 offsets, and the loop
	 * stops there whatever the count.
	 */
	private static byte[] collection(int fontCount, int size) {
		ByteBuffer b = ByteBuffer.allocate(size);
		b.put(new byte[] { 't', 't', 'c', 'f' });
		b.putInt(0x00010000);
		b.putInt(fontCount);
		for (int i = 0; i < fontCount && b.position() + 4 <= size; i++) {
			// Each offset points just past the offset list, 12 + 4 * fontCount: 20 for two fonts.
			b.putInt(12 + 4 * fontCount);
		}
		return b.array();
	}

	@Test
	void readsTheCollectionHeader() throws Exception {
		TrueTypeCollectionHandler handler = new TrueTypeCollectionHandler();
		assertTrue(handler.check(new FontDataReader(collection(2, 64))));
		assertEquals(2, handler.getNumOfFontsInCollection());
		assertEquals(FontType.TrueTypeCollection, handler.getFontType());
	}

	@Test
	void rejectsOtherDataAndTooManyFonts() throws Exception {
		byte[] ttf = collection(1, 64);
		// A zero first byte breaks the 'ttcf' tag, so check returns false.
		ttf[0] = 0;
		assertFalse(new TrueTypeCollectionHandler().check(new FontDataReader(ttf)));
		// A count of 1000 in a 64-byte buffer that holds only 13 offsets makes check throw
		// IOException rather than return false.
		assertThrows(IOException.class,
				() -> new TrueTypeCollectionHandler().check(new FontDataReader(collection(1000, 64))));
	}
}
