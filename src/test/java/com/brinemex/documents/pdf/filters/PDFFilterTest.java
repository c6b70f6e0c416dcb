/*
 * Runs the stream decoders over data built in memory, either encoded by the library's own
 * encoders, packed into LZW codes by hand, or given as literal bytes. Tests set the Filter and
 * DecodeParms entries of the stream's dictionary, call decompress, and compare the buffer, read
 * from index 0 to its limit, with the expected bytes. The fax tests drive the CCITT decoders
 * directly.
 */
package com.brinemex.documents.pdf.filters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFInteger;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;

class PDFFilterTest {

	private static final byte[] DATA = "BT /F1 12 Tf 72 712 Td (aaaaaaaaaaaaaaaaaaaaaaaaa) Tj ET\n".getBytes();

	private static PDFStream stream(byte[] data) {
		return new PDFStream(new PDFDict(new HashMap()), ByteBuffer.wrap(data));
	}

	// an LZW stream of nine-bit codes: a clear code, each byte as itself, then the end code
	private static PDFStream lzw(int[] data, int predictor, int columns) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// acc holds the pending bits and bits counts how many are not yet written. Each code is
		// shifted in nine bits at a time, and every full byte is taken from the top of the pending
		// bits. For codes 256 then 1, the first write is 256 >> 1 = 0x80, leaving one zero bit.
		// The second code makes ten pending bits and writes their top eight as 0x00, leaving 01.
		int bits = 0;
		long acc = 0;
		int[] codes = new int[data.length + 2];
		codes[0] = 256;
		System.arraycopy(data, 0, codes, 1, data.length);
		codes[codes.length - 1] = 257;
		for (int code : codes) {
			acc = acc << 9 | code;
			for (bits += 9; bits >= 8; bits -= 8) {
				out.write((int) (acc >> (bits - 8)));
			}
		}
		// The last partial byte is shifted left so its bits fill the top and the rest are zero;
		// when bits is 0, this writes one extra zero byte.
		out.write((int) (acc << (8 - bits)));
		PDFStream s = stream(out.toByteArray());
		HashMap parms = new HashMap();
		parms.put(new PDFName(""), new PDFInteger(1)); // the early change and colours keys, as they are read
		parms.put(new PDFName("Predictor"), new PDFInteger(predictor));
		parms.put(new PDFName("Columns"), new PDFInteger(columns));
		s.setFilters(new PDFName("LZWDecode"), new PDFDict(parms));
		return s;
	}

	private static byte[] bytes(PDFStream s) {
		ByteBuffer b = s.getBuffer();
		byte[] out = new byte[b.limit()];
		b.position(0);
		b.get(out);
		return out;
	}

	@Test
	void decodesAChainOfEncodings() throws Exception {
		// The data is encoded as Flate, then ASCII85, then hex, so the Filter array lists the
		// decoders in the order they must run: the hex one first, under its short name AHx.
		ByteBuffer encoded = PDFAsciiHexFilter.encode(
				PDFAscii85Filter.encode(PDFFlateFilter.encode(ByteBuffer.wrap(DATA), Deflater.BEST_COMPRESSION)));
		PDFStream s = stream(encoded.array());
		List names = new ArrayList();
		names.add(new PDFName("AHx"));
		names.add(new PDFName("ASCII85Decode"));
		names.add(new PDFName("FlateDecode"));
		s.getDictionary().getMap().put(new PDFName("Filter"), new com.brinemex.documents.pdf.PDFArray(names));

		PDFFilter.decompress(s);

		assertArrayEquals(DATA, bytes(s));
		// Once every filter has run, the Filter entry is gone from the dictionary.
		assertNull(s.getDictionary().getValue(new PDFName("Filter")));
	}

	@Test
	void runLengthAndLzwRoundTrip() throws Exception {
		PDFStream s = stream(DATA);
		PDFRunLengthFilter.encode(s);
		PDFFilter.decompress(s);
		assertArrayEquals(DATA, bytes(s));

		// the LZW example of the PDF reference
		PDFStream l = stream(new byte[] { (byte) 0x80, 0x0B, 0x60, 0x50, 0x22, 0x0C, 0x0C, (byte) 0x85, 0x01 });
		l.getDictionary().getMap().put(new PDFName("Filter"), new PDFName("LZWDecode"));
		PDFFilter.decompress(l);
		assertArrayEquals("-----A---B".getBytes(), bytes(l));
	}

	@Test
	void undoesThePngUpPredictor() throws Exception {
		// two rows of three bytes, the second predicted from the first
		byte[] predicted = { 0, 10, 20, 30, 2, 1, 1, 1 };
		PDFStream s = stream(predicted);
		PDFFlateFilter.encode(s, Deflater.DEFAULT_COMPRESSION);
		HashMap parms = new HashMap();
		parms.put(new PDFName("Predictor"), new PDFInteger(12));
		parms.put(new PDFName("Columns"), new PDFInteger(3));
		s.getDictionary().getMap().put(new PDFName("DecodeParms"), new PDFDict(parms));

		PDFFilter.decompress(s);

		assertArrayEquals(new byte[] { 10, 20, 30, 11, 21, 31 }, bytes(s));
	}

	@Test
	void stopsAtAnImageFilter() throws Exception {
		PDFStream s = stream(DATA);
		PDFFlateFilter.encode(s, Deflater.DEFAULT_COMPRESSION);
		List names = new ArrayList();
		names.add(new PDFName("FlateDecode"));
		names.add(new PDFName("DCTDecode"));
		s.getDictionary().getMap().put(new PDFName("Filter"), new com.brinemex.documents.pdf.PDFArray(names));

		PDFFilter.decompress(s);

		// Decoding stops before DCTDecode: the data is only inflated, and Filter is left as that
		// single name.
		assertArrayEquals(DATA, bytes(s));
		assertEquals(new PDFName("DCTDecode"), s.getDictionary().getValue(new PDFName("Filter")));
	}

	@Test
	void decodesGroup4Fax() {
		// row 1: horizontal mode, 4 white and 4 black; row 2: two vertical V0 codes
		byte[] g4 = { 0x36, (byte) 0xF0 };
		// With eight columns and two rows, each getChar returns one row as a byte, then -1 once
		// both rows are read.
		PDFCCITTDecodeFilter fax = new PDFCCITTDecodeFilter(ByteBuffer.wrap(g4), -1, false, false, 8, 2, true, false);
		assertEquals(0xF0, fax.getChar());
		assertEquals(0xF0, fax.getChar());
		assertEquals(-1, fax.getChar());
	}

	@Test
	void decodesGroup3OneDimensionalFaxWithBlackIs1() {
		// white run 2 (0111), black run 3 (10), white run 3 (1000), then fill
		byte[] g3 = { 0x7A, 0x00 };
		PDFCCITTDecodeFilter fax = new PDFCCITTDecodeFilter(ByteBuffer.wrap(g3), 0, false, false, 8, 1, true, true);
		// With black as 1 bits, white 2, black 3 and white 3 give 00111000, which is 0x38.
		assertEquals(0x38, fax.getChar());
		assertEquals(-1, fax.getChar());
	}

	@Test
	void aGroup4StreamThatRunsOutOfCodesEnds() {
		// one byte of zeros: no pass, vertical or horizontal code, then the end of the data
		BufferedImage image = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> PDFCCITT4DecodeFilter.decodeCCITT4(stream(new byte[] { 0 }), 8, 2, false, false, null));
		assertEquals(8, image.getWidth());
		assertEquals(2, image.getHeight());
	}

	@Test
	void aPngNonePredictorTakesEachRowsTagByteOff() throws Exception {
		// Predictor 10 with three columns: each four-byte row starts with tag 0, which is removed,
		// leaving the three data bytes unchanged.
		int[] rows = { 0, 1, 2, 3, 0, 4, 5, 6 };
		PDFStream s = lzw(rows, 10, 3);
		new PDFLZWDecoder(s).decompress();
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, bytes(s));

		// PredictorReader, built on a fresh LZW stream, gives the same bytes one readChar at a
		// time.
		PredictorReader reader = new PredictorReader(new PDFLZWDecoder(lzw(rows, 10, 3)), 10, 1, 3, 8);
		for (int b = 1; b <= 6; b++) {
			assertEquals(b, reader.readChar());
		}
	}

	@Test
	void aPngAverageRowBelowASumOver255WorksFromTheByteValues() throws Exception {
		// a sub row 200, 100 (so 200, 44), then an average row of zeros
		PDFStream s = lzw(new int[] { 1, 200, 100, 3, 0, 0 }, 15, 2);
		new PDFLZWDecoder(s).decompress();
		assertArrayEquals(new byte[] { (byte) 200, 44, 100, 72 }, bytes(s));
	}

	@Test
	void aTiffPredictorAddsUpEverySampleOfARow() throws Exception {
		// TIFF predictor 2 adds each sample to the one before it in the row: 10, then 10 + 1, then
		// 11 + 1.
		PDFStream s = lzw(new int[] { 10, 1, 1 }, 2, 3);
		new PDFLZWDecoder(s).decompress();
		assertArrayEquals(new byte[] { 10, 11, 12 }, bytes(s));

		// four samples of four bits, each one more than the one before
		PDFStream four = lzw(new int[] { 0x11, 0x11 }, 2, 4);
		((PDFDict) four.getDecodeParms()).getMap().put(new PDFName("BitsPerComponent"), new PDFInteger(4));
		new PDFLZWDecoder(four).decompress();
		assertArrayEquals(new byte[] { 0x12, 0x34 }, bytes(four));
	}

	@Test
	void lzwEncodingGivesDataThatDecodesBackToTheSameBytes() {
		byte[] data = { 45, 45, 45, 45, 45, 65, 45, 45, 45, 66, (byte) 200, (byte) 200, (byte) 200, 0 };
		// The timeout fails the test if encoding does not return; the decoded array is wrapped in
		// a stream only so the bytes helper can read it.
		ByteBuffer encoded = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> PDFLZWFilter.encode(ByteBuffer.wrap(data)));
		assertArrayEquals(data, bytes(stream(PDFLZWFilter.decode(encoded).array())));
	}

	@Test
	void lzwEncodingNoBytesGivesDataThatDecodesToNoBytes() {
		assertEquals(0, PDFLZWFilter.decode(PDFLZWFilter.encode(ByteBuffer.allocate(0))).limit());
	}

	@Test
	void hexDataWithSpacesAndLineBreaksDecodesToItsBytesAlone() throws Exception {
		// The spaces and CR LF between the digits are skipped, and > ends the data.
		PDFStream s = stream("41 42\r\n43 44>".getBytes());
		s.getDictionary().getMap().put(new PDFName("Filter"), new PDFName("ASCIIHexDecode"));
		PDFFilter.decompress(s);
		assertArrayEquals("ABCD".getBytes(), bytes(s));
	}

	@Test
	void ascii85DataWhoseLastGroupEndsInAZeroByteDecodesBackToTheSameBytes() throws Exception {
		byte[] data = { 1, 0 };
		PDFStream s = new PDFStream(new PDFDict(new HashMap()), PDFAscii85Filter.encode(ByteBuffer.wrap(data)));
		s.getDictionary().getMap().put(new PDFName("Filter"), new PDFName("ASCII85Decode"));
		PDFFilter.decompress(s);
		assertArrayEquals(data, bytes(s));
	}
}
