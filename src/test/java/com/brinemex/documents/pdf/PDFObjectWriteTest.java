/*
 * Writes single PDF objects through an in-memory writer and checks their exact bytes, along with
 * number formatting, name escaping and cross-reference entry lines. The write helper returns the
 * output text and puts the byte count the writer reported into a one-slot array, so each test can
 * compare that count with the text length.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class PDFObjectWriteTest {

	/**
	 * Decodes the output as ISO-8859-1, which turns each byte into one character, so the returned
	 * string's length equals the number of bytes written.
	 */
	private static String write(PDFObject object, int[] count) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFWriter writer = PDFWriter.memoryWriter(out);
		count[0] = writer.writeIndirectObject(object);
		writer.dispose();
		return out.toString("ISO-8859-1");
	}

	@Test
	void writesAnIndirectDictionaryAndCountsItsBytes() throws Exception {
		List kids = new ArrayList();
		kids.add(new PDFInteger(3));
		kids.add(new PDFFloat(0.5));
		kids.add(new PDFNull());
		HashMap map = new HashMap();
		map.put(new PDFName("Kids"), new PDFArray(kids));
		PDFDict dict = new PDFDict(map);
		dict.setObjectNumber(7);

		int[] count = new int[1];
		String text = write(dict, count);

		assertEquals("7 0 obj\r\n<</Kids [ 3 0.5 null]>>\r\nendobj\r\n", text);
		// The reported count must cover every byte of the object, including the header and endobj
		// lines.
		assertEquals(text.length(), count[0]);
	}

	@Test
	void writesStreamWithItsLength() throws Exception {
		PDFStream stream = new PDFStream(new PDFDict(new HashMap()), java.nio.ByteBuffer.wrap("q Q".getBytes()));
		stream.setObjectNumber(2);

		int[] count = new int[1];
		String text = write(stream, count);

		// Length 3 is the byte count of "q Q"; the stream's dictionary was empty, so the writer
		// adds it.
		assertEquals("2 0 obj\r\n<</Length 3>>stream\r\nq Q\r\nendstream\r\nendobj\r\n", text);
		assertEquals(text.length(), count[0]);
	}

	@Test
	void escapesDelimitersAndSpacesInNames() throws Exception {
		int[] count = new int[1];
		// No object number was set, so the header uses 0. The space becomes #20 and the slash #2F,
		// and parse turns both escapes back.
		assertEquals("0 0 obj\r\n/A#20B#2Fc\r\nendobj\r\n", write(new PDFName("A B/c"), count));
		assertEquals("A B/c", PDFName.parse("A#20B#2Fc"));
	}

	@Test
	void formatsNumbersWithoutExponentAndTrailingZeros() {
		assertEquals("12", PDFWriter.formatNumber(12.0));
		assertEquals("0.125", PDFWriter.formatNumber(0.125));
		assertEquals("-3.3333", PDFWriter.formatNumber(-10.0 / 3));
		assertEquals("0.0001", PDFWriter.formatNumber(1e-4));
		assertEquals("1000000", PDFWriter.formatNumber(1e6));
	}

	@Test
	void aCrossReferenceTableWritesAnEmptyObjectNumberAsAFreeEntrySoTheNextObjectKeepsItsNumber() {
		// The -1 offset must come out as a free entry with generation 65535, and the following
		// offset, 300, as an in-use entry; the second table gets the same offsets and the same set
		// call.
		XRefTable table = new XRefTable(new long[] { 0, 15, -1, 300 });
		table.set(4, 1, 1, -1, new PDFArray(new ArrayList()));
		String[] lines = table.toString().split("\r\n");
		assertEquals("0000000000 65535 f", lines[3]);
		assertEquals("0000000300 00000 n", lines[4]);

		PDFCrossRefTable written = new PDFCrossRefTable(new long[] { 0, 15, -1, 300 });
		written.set(4, 1, 1, -1, new PDFArray(new ArrayList()));
		assertEquals("0000000300 00000 n", written.toString().split("\r\n")[4]);
	}
}
