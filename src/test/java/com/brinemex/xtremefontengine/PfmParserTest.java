/*
 * Tests the PFM metrics parser on a 200-byte PFM image built in memory and written to a temporary
 * file. The builder sets the header fields at fixed little-endian offsets and places the name
 * strings, a width table for codes 32 to 34 and one kerning pair. The header's offset fields point
 * at those blocks. The parser reads the file through RandomAccessFontFile, which is closed before
 * the getters are called. Changing the font type field must make load return false.
 */
package com.brinemex.xtremefontengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PfmParserTest {

	// a small PFM file: header, extension, names, widths of codes 32..34 and one kerning pair
	private static byte[] pfm() {
		// Every byte not written stays zero, and absolute puts leave the position unused. Each
		// string is NUL-terminated by the zero byte after it: "PostScript" fills 147..156, "Test"
		// 158..161 and "Test-PS" 163..169.
		ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort(0, (short) 256);          // dfVersion
		b.putInt(2, 200);                    // dfSize
		b.put(6, (byte) 'C');                // dfCopyright
		b.putShort(66, (short) 129);         // dfType: PostScript
		b.putShort(74, (short) 718);         // dfAscent
		b.putShort(83, (short) 400);         // dfWeight
		b.putShort(93, (short) 408);         // dfMaxWidth
		b.put(95, (byte) 32);                // dfFirstChar
		b.put(96, (byte) 34);                // dfLastChar
		b.putInt(101, 147);                  // dfDevice
		b.putInt(105, 158);                  // dfFace
		b.putShort(117, (short) 30);         // dfSizeFields
		// Three codes (32..34) give three 2-byte widths at 172, 174 and 176.
		b.putInt(123, 172);                  // dfExtentTable
		// The kerning block at 178 holds a 2-byte pair count, then the first and second character
		// and a signed 2-byte amount.
		b.putInt(131, 178);                  // dfPairKernTable
		b.putInt(139, 163);                  // dfDriverInfo
		put(b, 147, "PostScript");
		put(b, 158, "Test");
		put(b, 163, "Test-PS");
		b.putShort(172, (short) 250);
		b.putShort(174, (short) 333);
		b.putShort(176, (short) 408);
		b.putShort(178, (short) 1);          // one kerning pair
		b.put(180, (byte) 'A');
		b.put(181, (byte) 'V');
		b.putShort(182, (short) -80);
		return b.array();
	}

	/**
	 * Writes the low byte of each char and no terminator, which relies on the zero bytes after
	 * each string.
	 */
	private static void put(ByteBuffer b, int offset, String s) {
		for (int i = 0; i < s.length(); i++) {
			b.put(offset + i, (byte) s.charAt(i));
		}
	}

	@Test
	void readsHeaderNamesWidthsAndKerning(@TempDir File dir) throws Exception {
		File file = new File(dir, "test.pfm");
		Files.write(file.toPath(), pfm());
		PfmParser parser = new PfmParser();
		// The file is closed in finally right after load, so the asserts below read only what load
		// kept.
		RandomAccessFontFile reader = new RandomAccessFontFile(file, "r");
		try {
			assertTrue(parser.load(reader, false, false, false, null, null, null));
		} finally {
			reader.close();
		}
		assertEquals(256, parser.getVersion());
		assertEquals(718, parser.getAscent());
		assertEquals(400, parser.getWeight());
		assertEquals("PostScript", parser.getDeviceType());
		assertEquals("Test", parser.getWindowsName());
		assertEquals("Test-PS", parser.getPostscriptName());
		Hashtable<?, ?> widths = parser.getCharWidthTable();
		// The width table is keyed by Short code, and code 33 maps to the second width, 333.
		assertEquals(Short.valueOf((short) 333), widths.get(Short.valueOf((short) 33)));
		// The smallest of 250, 333 and 408 is 250.
		assertEquals(250, parser.getMinWidth());
		// Kerning is nested: the outer table is keyed by the first character as an Integer, the
		// inner one by the second.
		Hashtable<?, ?> kerning = (Hashtable<?, ?>) parser.getKernTable().get(Integer.valueOf('A'));
		assertEquals(Integer.valueOf(-80), kerning.get(Integer.valueOf('V')));
	}

	@Test
	void rejectsAFileOfAnotherType(@TempDir File dir) throws Exception {
		File file = new File(dir, "other.pfm");
		byte[] data = pfm();
		// 129 is stored little-endian, so its only nonzero byte is at 66. Zeroing it turns the
		// type into 0.
		data[66] = 0;
		Files.write(file.toPath(), data);
		RandomAccessFontFile reader = new RandomAccessFontFile(file, "r");
		try {
			assertFalse(new PfmParser().load(reader, false, false, false, null, null, null));
		} finally {
			reader.close();
		}
	}
}
