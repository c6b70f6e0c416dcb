/*
 * Parses PDF objects, headers and tokens from byte arrays and in-memory streams. The parse helper
 * reads one object starting at offset 0, so each input begins with the object's body and has no
 * "obj" header. The token tests run the same input through two reader classes and expect the same
 * result from both.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.documents.pdf.filters.PDFFlateFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

class PDFReaderTest {

	private static PDFObject parse(byte[] bytes) throws Exception {
		PDFReader reader = PDFReader.memoryReader(bytes, true);
		return reader.readPDFObject(0);
	}

	@Test
	void parsesADictionaryWithNestedObjects() throws Exception {
		// The input mixes a real number, a negative integer, an indirect reference, a boolean, a
		// hex string, and a name whose #20 escape the reader turns back into a space.
		PDFObject obj = parse("<< /Type /Page /MediaBox [0 0 612.5 -792] /Parent 3 0 R /Open true /Id <414243> /N#20x null >>\nendobj\n"
				.getBytes("ISO-8859-1"));

		PDFDict dict = (PDFDict) obj;
		assertEquals(new PDFName("Page"), dict.getValue(new PDFName("Type")));
		List box = ((PDFArray) dict.getValue(new PDFName("MediaBox"))).getList();
		assertEquals(4, box.size());
		assertEquals(612.5f, ((PDFNumber) box.get(2)).getFloat());
		assertEquals(-792, ((PDFNumber) box.get(3)).getInt());
		assertEquals(new PDFIndirectReference(3, 0), dict.getValue(new PDFName("Parent")));
		assertTrue(((PDFBoolean) dict.getValue(new PDFName("Open"))).getBooleanValue());
		// Hex 41, 42 and 43 are the ASCII codes of A, B and C.
		assertEquals("ABC", ((PDFString) dict.getValue(new PDFName("Id"))).getString());
		assertTrue(PDFNull.isNull(dict.getValue(new PDFName("N x"))));
	}

	@Test
	void parsesAStreamAndDecodesItsData() throws Exception {
		byte[] content = "0 0 m 100 100 l S".getBytes("ISO-8859-1");
		// Length is the deflated size, and the deflated bytes are copied from index 0 up to the
		// buffer's limit.
		ByteBuffer deflated = PDFFlateFilter.encode(ByteBuffer.wrap(content), 9);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(("<< /Length " + deflated.limit() + " /Filter /FlateDecode >>\nstream\n").getBytes("ISO-8859-1"));
		file.write(deflated.array(), 0, deflated.limit());
		file.write("\nendstream\nendobj\n".getBytes("ISO-8859-1"));

		PDFStream stream = (PDFStream) parse(file.toByteArray());
		stream.decompress();

		ByteBuffer data = stream.getBuffer();
		byte[] decoded = new byte[data.limit()];
		// The position is reset to 0 before copying, so the whole buffer up to its limit is read.
		data.position(0);
		data.get(decoded);
		assertArrayEquals(content, decoded);
	}

	@Test
	void verifyAcceptsAPdfHeaderAndRejectsOtherFiles() throws Exception {
		// The header does not have to start the data: a line of other text before %PDF- is
		// accepted, while data with no such header throws PDFBadFileException.
		PDFReader.memoryReader("junk\n%PDF-1.4\n%\u00e2\u00e3\n".getBytes("ISO-8859-1")).verify();
		assertThrows(PDFBadFileException.class, () -> PDFReader.memoryReader("GIF89a....".getBytes("ISO-8859-1")).verify());
	}

	@Test
	void aCommentLineBeforeAOneCharacterLineSkipsNoCharacter() throws Exception {
		// The comment line must be skipped only up to its own line break, so the single digit 7 on
		// the next line stays whole.
		byte[] data = "%c\n7\n0 n\n".getBytes("ISO-8859-1");
		assertArrayEquals(new long[] { 7, 0, 1 }, new PDFTokenReader(data).getNextNumbers());
		assertArrayEquals(new long[] { 7, 0, 1 }, new PdfDocumentTokenReader(data).getNextNumbers());
	}

	@Test
	void aCMapStreamThatHasNotAllItsBytesAvailableAtOnceIsReadWhole() throws Exception {
		// SequenceInputStream serves the first array before the second, so a single read can stop
		// right after "begin"; the token must still come out joined as beginbfchar.
		PDFTokenizer tokenizer = new PDFTokenizer(new SequenceInputStream(
				new ByteArrayInputStream("1 begin".getBytes("ISO-8859-1")), new ByteArrayInputStream("bfchar".getBytes("ISO-8859-1"))));
		assertEquals("1", tokenizer.readToken());
		assertEquals("beginbfchar", tokenizer.readToken());
		TokenReader reader = new TokenReader(new SequenceInputStream(
				new ByteArrayInputStream("1 begin".getBytes("ISO-8859-1")), new ByteArrayInputStream("bfchar".getBytes("ISO-8859-1"))));
		assertEquals("1", reader.readToken());
		assertEquals("beginbfchar", reader.readToken());
	}

	@Test
	void aLiteralStringWithNestedParenthesesIsReadAsItIs() throws Exception {
		// The token ends at the parenthesis that balances the first one, keeping the inner pair
		// and leaving out def.
		assertEquals("(a(b)c)", new PDFTokenizer(new ByteArrayInputStream("(a(b)c) def".getBytes("ISO-8859-1"))).readToken());
		assertEquals("(a(b)c)", new TokenReader(new ByteArrayInputStream("(a(b)c) def".getBytes("ISO-8859-1"))).readToken());
	}
}
