package com.brinemex.documents.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.documents.enums.FileAccess;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

/**
 * Reads the streams of sample.doc, which Debian's libreoffice wrote (--convert-to doc) from an RTF
 * file whose text runs from "Sample title" to "The end.". Parsing further (WordDocTextBuilder)
 * reads the style sheet, whose fonts are resolved through FontManager, which reaches a hidden
 * string.
 */
class DOCPackageTest
{
	@Test
	void assemblesTheWordDocumentAndTableStreamsFromTheCompoundFile() throws Exception
	{
		DOCPackage documentPackage;
		try (InputStream in = DOCPackageTest.class.getResourceAsStream("sample.doc"))
		{
			documentPackage = new DOCPackage(in, FileAccess.READ);
		}
		// the WordDocument stream spans several sectors; the FIB opens it with wIdent 0xA5EC
		byte[] wordDocument = documentPackage.getPart("WordDocument").getData();
		assertEquals(0xA5EC, (wordDocument[0] & 0xFF) | (wordDocument[1] & 0xFF) << 8);
		String text = new String(wordDocument, "UTF-16LE");
		int start = text.indexOf("Sample title");
		int end = text.indexOf("The end.") + "The end.".length();
		assertTrue(start > 0 && end > start);
		// the main story ends with its paragraph mark
		FibBase fib = documentPackage.getFIBBase();
		assertEquals(end - start + 1, fib.getCcpText());

		// the table stream lies in the mini stream; the piece table is inside it
		byte[] table = documentPackage.getPart("Table").getData();
		assertTrue(fib.getLcbClx() > 0);
		assertTrue(fib.getFcClx() + fib.getLcbClx() <= table.length);
		assertEquals(2, table[(int) fib.getFcClx()]);
	}
}
