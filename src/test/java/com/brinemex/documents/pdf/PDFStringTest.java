package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.CharBuffer;

import org.junit.jupiter.api.Test;

class PDFStringTest {

	@Test
	void parsesLiteralStringEscapes() {
		PDFString s = new PDFString().parse(CharBuffer.wrap("(a\\(b\\)\\n\\101\\\\c\\\r\nd)"));
		assertEquals("a(b)\nA\\cd", s.getString());
	}

	@Test
	void parsesHexStringWithOddDigitCount() {
		PDFString s = new PDFString().parse(CharBuffer.wrap("<48 65 6C6C 6F7>"));
		assertArrayEquals(new byte[] { 'H', 'e', 'l', 'l', 'o', 0x70 }, s.getBytes());
	}

	@Test
	void textStringKeepsTextOutsideLatin1AsUtf16() {
		PDFTextString t = new PDFTextString("\u20AC1");
		assertEquals("\u00FE\u00FF\u0020\u00AC\u0000\u0031", t.getString());
		assertEquals("\u20AC1", t.getAsNoramlString());
		assertEquals("FEFF20AC0031", PDFTextString.toHex("\u20AC1"));
	}

	@Test
	void writesLiteralEscapedAndHexWhenAsked() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFWriter writer = PDFWriter.memoryWriter(out);
		new PDFString("a)b").write(writer);
		new PDFString("\u0001\u00FF", true).write(writer);
		writer.dispose();
		assertEquals(" (a\\)b) <01FF>", out.toString("ISO-8859-1"));
	}
}
