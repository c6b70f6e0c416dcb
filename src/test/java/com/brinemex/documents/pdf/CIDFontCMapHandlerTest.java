package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class CIDFontCMapHandlerTest {

	@Test
	void aCIDToGIDMapEntryWithASmallLowByteGivesTheFullGlyphIndex() throws Exception {
		CIDFontCMapHandler handler = new CIDFontCMapHandler(new Font("Dialog", Font.PLAIN, 10), 2);
		// CID 0 -> GID 0, CID 1 -> GID 0x0105, CID 2 -> GID 0x1234
		handler.setCidToGidMap(ByteBuffer.wrap(new byte[] { 0, 0, 0x01, 0x05, 0x12, 0x34 }));
		assertEquals("\u0105\u1234", handler.getCIDToGIDMappedText("\u0001\u0002"));
	}
}
