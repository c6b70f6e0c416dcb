package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class CIDFontCMapHandlerTest {

	@Test
	void aCIDToGIDMapEntryWithASmallLowByteGivesTheFullGlyphIndex() throws Exception {
		CIDFontCMapHandler handler = new CIDFontCMapHandler(new Font("Dialog", Font.PLAIN, 10), 2);
		// CID 0 -> GID 0, CID 1 -> GID 0x0105, CID 2 -> GID 0x1234
		handler.setCidToGidMap(ByteBuffer.wrap(new byte[] { 0, 0, 0x01, 0x05, 0x12, 0x34 }));
		assertEquals("\u0105\u1234", handler.getCIDToGIDMappedText("\u0001\u0002"));
	}

	@Test
	void twoByteCodesWithSmallBytesDecodeToTheFullCID() throws Exception {
		CIDFontCMapHandler handler = new CIDFontCMapHandler(new Font("Dialog", Font.PLAIN, 10), 2);
		HashMap codes = new HashMap();
		// the bytes 01 05 and 12 34 of a literal string
		assertEquals("\u0105\u1234", handler.getCIDTextForEmbFont("\u0001\u0005\u0012\u0034", false, codes));
		assertEquals("0105", codes.get("\u0105"));
	}
}
